package com.ixlazo.alfred;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tabs as the phone runs them (robolectric.properties names these): Robolectric's own stand-ins for
 * these classes start no tab's activity, so these replace them with none of their own, and the
 * platform's code runs: a tab's intent starts its activity inside the tab.
 */
public class PhoneTabs {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends Child {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends Child {
	}

	/** An activity in a tab has the tab's activity as its parent, as the platform attached it. */
	@Implements(Activity.class)
	public static class Child extends ShadowActivity {
		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
			return parent != null ? parent : super.getParent();
		}

		/** A tab's activity that finishes has the tab's activity finish with it. */
		@Implementation
		@Override
		protected void finish() {
			Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
			if (parent != null) {
				parent.finishFromChild(realActivity);
			} else {
				super.finish();
			}
		}
	}

	/** No tab's activity is one of an SDK sandbox's. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class Sandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
