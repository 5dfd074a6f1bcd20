package com.ixlazo.alfred.activity.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ComponentCaller;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.app.Instrumentation;
import android.app.Instrumentation.ActivityResult;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Tabs as Android runs them. Robolectric's own TabActivity and TabHost shadows only keep the tab
 * specs and start no tab activities; these let the platform's TabActivity and TabHost run, and
 * play the LocalActivityManager: a tab's activity is started as a child of the tab host (its
 * getParent()), its window shown in the tab, and it follows the host's lifecycle. Use with
 * {@code @Config(shadows = { RealTabs.Host.class, RealTabs.Starts.class, RealTabs.Widget.class,
 * RealTabs.Spec.class, RealTabs.Manager.class })}.
 */
public class RealTabs {
	/** What the tabs asked for a result, by request: the tab and the request code. */
	private static final Map<Intent, Object[]> TAB_REQUESTS = new IdentityHashMap<Intent, Object[]>();

	@Implements(TabActivity.class)
	public static class Host extends ShadowActivity {
		@RealObject
		private TabActivity real;

		/**
		 * A tab's result goes back to the tab: Android hands it to the ActivityGroup with the tab's
		 * id, in the form with the caller.
		 */
		@Override
		public void receiveResult(Intent request, int resultCode, Intent data) {
			Object[] tab = TAB_REQUESTS.remove(request);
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

	/** Starts as Robolectric keeps them, noting which tab asked for a result. */
	@Implements(Instrumentation.class)
	public static class Starts extends ShadowInstrumentation {
		@Implementation
		@Override
		protected ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode, Bundle options) {
			if (target != null && target.getParent() != null && requestCode >= 0) {
				TAB_REQUESTS.put(intent, new Object[] { target, requestCode });
			}
			return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
		}
	}

	@Implements(TabHost.class)
	public static class Widget extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(LocalActivityManager.class)
	public static class Manager {
		private static final int CREATED = 1, STARTED = 2, RESUMED = 3;

		@RealObject
		private LocalActivityManager real;
		private final Map<String, ActivityController<? extends Activity>> tabs = new LinkedHashMap<String, ActivityController<? extends Activity>>();
		private final Map<String, Integer> states = new LinkedHashMap<String, Integer>();
		private final java.util.Set<String> stopped = new java.util.HashSet<String>();
		private String current;
		private int hostState = CREATED;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			if (current != null && !current.equals(id) && states.get(current) == RESUMED) {
				move(current, STARTED);
			}
			if (!tabs.containsKey(id)) {
				ActivityController<? extends Activity> tab;
				try {
					tab = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				shadowOf(tab.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
				tabs.put(id, tab);
				tab.create();
				// The tab's id, as Android gives it, sends results of what it starts back to it.
				ReflectionHelpers.setField(tab.get(), "mEmbeddedID", id);
				states.put(id, CREATED);
			}
			current = id;
			move(id, hostState);
			return tabs.get(id).get().getWindow();
		}

		private void move(String id, int state) {
			ActivityController<? extends Activity> tab = tabs.get(id);
			int now = states.get(id);
			if (now == RESUMED && state < RESUMED) {
				tab.pause();
				now = STARTED;
			}
			if (now == STARTED && state < STARTED) {
				tab.stop();
				stopped.add(id);
				now = CREATED;
			}
			if (now == CREATED && state >= STARTED) {
				if (stopped.remove(id)) {
					tab.restart().start();
				} else {
					tab.start().postCreate(null);
				}
				now = STARTED;
			}
			if (now == STARTED && state == RESUMED) {
				tab.resume();
				now = RESUMED;
			}
			states.put(id, now);
		}

		private void host(int state) {
			hostState = state;
			for (String id : tabs.keySet()) {
				if (id.equals(current) || state < states.get(id)) {
					move(id, state);
				}
			}
		}

		@Implementation
		protected void dispatchCreate(android.os.Bundle state) {
		}

		@Implementation
		protected void dispatchResume() {
			host(RESUMED);
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			host(STARTED);
		}

		@Implementation
		protected void dispatchStop() {
			host(CREATED);
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			host(CREATED);
			for (ActivityController<? extends Activity> tab : tabs.values()) {
				tab.destroy();
			}
			tabs.clear();
			states.clear();
			stopped.clear();
			current = null;
		}

		@Implementation
		protected android.os.Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : tabs.get(current).get();
		}

		@Implementation
		protected String getCurrentId() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return tabs.containsKey(id) ? tabs.get(id).get() : null;
		}
	}
}
