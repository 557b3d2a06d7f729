/*
 * Small static helpers: a lowercase hex MD5 of a string's UTF-8 bytes, a check of mainland mobile
 * numbers, and a conversion from dp to pixels.
 */
package com.sollero.yonghefarm.utils;

import android.content.Context;

import java.security.MessageDigest;
import java.util.regex.Pattern;

public class Utils {
	/** 中国大陆手机号：1 开头，第二位 3-9，共 11 位 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 32 位小写 MD5 */
	public static String getMd5Value(String sSecret) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sSecret.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, so each byte gives
				// exactly two hex digits; byte -1 gives "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present in a standard JVM, so this is not expected to run;
			// the wrapping only spares callers a checked exception.
			throw new IllegalStateException(e);
		}
	}

	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	public static int dp2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
