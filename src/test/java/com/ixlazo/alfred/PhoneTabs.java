package com.ixlazo.alfred;

import java.util.IdentityHashMap;
import java.util.Map;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ComponentCaller;
import android.app.Instrumentation;
import android.app.Instrumentation.ActivityResult;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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

	/** What tabs asked for a result, by request: the tab and the request code. */
	private static final Map<Intent, Object[]> ASKED = new IdentityHashMap<Intent, Object[]>();

	/** A tab that starts an activity for a result is noted as the one asking, as Android does. */
	@Implements(Instrumentation.class)
	public static class Starts extends ShadowInstrumentation {
		@Implementation
		@Override
		protected ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode, Bundle options) {
			if (target != null && target.getParent() != null && requestCode >= 0) {
				ASKED.put(intent, new Object[] { target, requestCode });
			}
			return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
		}
	}

	/** A result for a tab goes to the tab screen, with the tab's id, which hands it to the tab. */
	@Implements(TabActivity.class)
	public static class Tabs extends Child {
		@Override
		public void receiveResult(Intent request, int resultCode, Intent data) {
			Object[] tab = ASKED.remove(request);
			if (tab == null) {
				super.receiveResult(request, resultCode, data);
				return;
			}
			ReflectionHelpers.callInstanceMethod(ActivityGroup.class, realActivity, "dispatchActivityResult",
					ClassParameter.from(String.class, ReflectionHelpers.getField(tab[0], "mEmbeddedID")),
					ClassParameter.from(int.class, tab[1]), ClassParameter.from(int.class, resultCode),
					ClassParameter.from(Intent.class, data), ClassParameter.from(ComponentCaller.class, null),
					ClassParameter.from(String.class, "ACTIVITY_RESULT"));
		}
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
