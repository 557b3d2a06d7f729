#!/usr/bin/env bash
# Compiles src/main/res with Debian's aapt2 into an .ap_ whose ids are R.java's own.
# Usage: resources.sh TARGET_DIR APK
set -euo pipefail
target=$1 apk=$2
r=src/main/java/com/sollero/yonghefarm/R.java
mkdir -p "$target"
# R.java -> stable ids: "int name=0x...;" under "class type" becomes "com.sollero.yonghefarm:type/name = 0x..."
awk '/static final class [a-z]+ *\{/ {type=$5}
  match($0, /int [A-Za-z0-9_]+=0x[0-9a-f]+/) {split(substr($0, RSTART + 4, RLENGTH - 4), a, "=");
  print "com.sollero.yonghefarm:" type "/" a[1] " = " a[2]}' "$r" > "$target/stable-ids.txt"
rm -f "$target/res.zip"
aapt2 compile --dir src/main/res -o "$target/res.zip"
aapt2 link -o "$apk" --manifest src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  --stable-ids "$target/stable-ids.txt" --output-text-symbols "$target/R.txt" "$target/res.zip"
# every written resource must keep the id that R.java gives it
awk '$1=="int" {print "com.sollero.yonghefarm:" $2 "/" $3 " = " $4}' "$target/R.txt" | sort > "$target/written-ids.txt"
extra=$(sort "$target/stable-ids.txt" | comm -23 "$target/written-ids.txt" -)
if [ -n "$extra" ]; then
  echo "resources whose id R.java does not give:" >&2
  echo "$extra" >&2
  exit 1
fi
