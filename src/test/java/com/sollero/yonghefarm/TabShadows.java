/*
 * Groups Robolectric shadow classes, each enabled through robolectric.properties. The four
 * tab-related shadows override nothing, so the framework's own code runs for their types.
 * NoSdkSandbox instead replaces one static check so that every intent is treated as an ordinary
 * activity intent.
 */
package com.sollero.yonghefarm;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric replaces TabActivity, ActivityGroup and TabHost with fakes that never start a tab's activity, so
 * AllOrdersActivity's two lists would never load. These empty shadows (robolectric.properties) let the real code
 * run: the first tab's activity starts on addTab, the second on setCurrentTab.
 */
public class TabShadows {

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Robolectric has no SDK sandbox: no activity intent is one of its. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
