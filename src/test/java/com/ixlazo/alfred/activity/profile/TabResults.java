package com.ixlazo.alfred.activity.profile;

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

import com.ixlazo.alfred.PhoneTabs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A tab's result goes back to the tab that asked for it, as Android hands it to the tab's
 * ActivityGroup with the tab's id. Robolectric notes no tab as the one asking, and hands results
 * over in a form that passes the ActivityGroup by. Use with {@code @Config(shadows = {
 * TabResults.Starts.class, TabResults.Tabs.class })}; Tabs stands in for the phone's PhoneTabs.Tabs.
 */
public class TabResults {
	/** What the tabs asked for a result, by request: the tab and the request code. */
	private static final Map<Intent, Object[]> ASKED = new IdentityHashMap<Intent, Object[]>();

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

	@Implements(TabActivity.class)
	public static class Tabs extends PhoneTabs.Child {
		@RealObject
		private TabActivity real;

		@Override
		public void receiveResult(Intent request, int resultCode, Intent data) {
			Object[] tab = ASKED.remove(request);
			if (tab == null) {
				super.receiveResult(request, resultCode, data);
				return;
			}
			ReflectionHelpers.callInstanceMethod(ActivityGroup.class, real, "dispatchActivityResult",
					ClassParameter.from(String.class, ReflectionHelpers.getField(tab[0], "mEmbeddedID")),
					ClassParameter.from(int.class, tab[1]), ClassParameter.from(int.class, resultCode),
					ClassParameter.from(Intent.class, data), ClassParameter.from(ComponentCaller.class, null),
					ClassParameter.from(String.class, "ACTIVITY_RESULT"));
		}
	}
}
