package com.ixlazo.alfred;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.Thread.State;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.AppServer;

/**
 * The phone the app runs on, as its owner and the platform would act: the device is made ready
 * (permissions granted, a location and its address, a Google account), activities are started,
 * paused, stopped and finished with their results handed back, services are created, started and
 * bound, and the user's steps (taps, rows, typing, back, the menu, a dialog's buttons) are run on
 * what is on the screen. Intents for other apps (browser, dialer, chooser) are kept in outside.
 */
public class Phone {

	/** The fix the device has: the middle of the server stand-in's city. */
	public static final double LATITUDE = 37.7700, LONGITUDE = -122.4200;
	public static final Account ACCOUNT = new Account("jane.doe@gmail.com", "com.google");
	/** The token type the app asks the AccountManager for. */
	public static final String GOOGLE_PLUS_TOKEN = "View your Google+ id\nView your Public Google+ data";

	/**
	 * The device before the app starts; PhoneApp calls this first thing.
	 */
	static void prepare(Application app) {
		AppServer.ensureRunning();
		// Android runs AsyncTasks on this pool for an app whose targetSdk is 12 or lower.
		ReflectionHelpers.callStaticMethod(AsyncTask.class, "setDefaultExecutor",
				ClassParameter.from(Executor.class, AsyncTask.THREAD_POOL_EXECUTOR));
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
			shadowOf(app).grantPermissions(info.requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// A fresh install on a device of its own.
		String deviceId = Long.toHexString(new Random().nextLong());
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);

		LocationManager lm = locationProviders(app, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LATITUDE, LONGITUDE));
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

		AccountManager am = AccountManager.get(app);
		shadowOf(am).addAccount(ACCOUNT);
		am.setAuthToken(ACCOUNT, GOOGLE_PLUS_TOKEN, "token-" + deviceId);
	}

	/**
	 * The phone's media store, as far as the app uses it: an image inserted is kept in a file of
	 * its own, and its uri is handed back.
	 */
	public static class Media extends ContentProvider {
		private final List<ContentValues> images = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public synchronized Uri insert(Uri uri, ContentValues values) {
			images.add(values);
			return ContentUris.withAppendedId(uri, images.size());
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			File file = new File(getContext().getCacheDir(), "media-" + ContentUris.parseId(uri));
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}

	/** Turns the device's location providers on or off, as its settings do. */
	public static LocationManager locationProviders(Application app, boolean on) {
		LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		return lm;
	}

	public static Location fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(30);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return fix;
	}

	/** An activity on the stack, and who is waiting for its result. */
	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final Screen caller;
		final Intent request;
		boolean stopped;

		Screen(ActivityController<? extends Activity> controller, Screen caller, Intent request) {
			this.controller = controller;
			this.caller = caller;
			this.request = request;
		}
	}

	public final Application app = RuntimeEnvironment.getApplication();

	/** Where the app has the user: the device's fix, or the neighbourhood the user picked. */
	public static com.ixlazo.alfred.data.Location location() {
		return AlfredApp.getInstance().getLastKnownLocation();
	}

	/** Intents for other apps, in the order they were sent. */
	public final List<Intent> outside = new ArrayList<Intent>();

	/** The intent last sent to another app. */
	public Intent lastOutside() {
		return outside.get(outside.size() - 1);
	}

	private final List<Screen> stack = new ArrayList<Screen>();
	/** The app's threads seen asleep, and since when. */
	private final Map<Thread, Map.Entry<String, Long>> sleepingSince = new HashMap<Thread, Map.Entry<String, Long>>();
	/** Another app on top of this one, if any. */
	private Screen away;
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private final List<ServiceController<? extends Service>> started = new ArrayList<ServiceController<? extends Service>>();

	/**
	 * The app's services are there to be bound as Android would create them.
	 */
	public Phone() {
		newProcess();
		createServices();
	}

	/**
	 * A new process of the app: what its classes hand from screen to screen starts empty again.
	 * (Robolectric keeps the app's classes, and their statics, from one test to the next.)
	 */
	private static void newProcess() {
		com.ixlazo.alfred.data.Business.mBusiness = null;
		com.ixlazo.alfred.data.Channel.mChannel = null;
		com.ixlazo.alfred.activity.suggestions.data.Filter.mFilter = null;
		com.ixlazo.alfred.activity.teach.v2.TeachActivityV2.data = null;
		com.ixlazo.alfred.activity.teach.v2.TeachCompletedActivityV2.mTeachCompleteResponse = null;
		com.ixlazo.alfred.activity.profile.tabs.subtab.IntentBasedListActivity.list = null;
		com.ixlazo.alfred.utils.CalloutUtils.current = 0;
		com.ixlazo.alfred.service.QuickPicksUpdaterService.isRunning = false;
	}

	@SuppressWarnings("unchecked")
	private void createServices() {
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
			for (ServiceInfo service : info.services) {
				ServiceController<? extends Service> controller = Robolectric.buildService((Class<? extends Service>) Class.forName(service.name)).create();
				ComponentName name = new ComponentName(app, service.name);
				shadowOf(app).setComponentNameAndServiceForBindService(name, controller.get().onBind(new Intent().setComponent(name)));
				services.put(service.name, controller);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps the app's icon. */
	public Phone launch() {
		return open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
	}

	/**
	 * Launches the app on a fresh install and brings the user to the home screen: the privacy
	 * policy accepted, the first-run offer to teach skipped.
	 */
	public Phone home() {
		launch().answer("privacy_yes");
		if (top() instanceof com.ixlazo.alfred.activity.teach.v2.FirstTeach) {
			tap("teach_skip");
		}
		top(com.ixlazo.alfred.activity.DashboardActivity.class);
		return this;
	}

	/**
	 * The app's process ends and the user launches it again, as a new process: the application
	 * starts anew on the same phone, with what it stored.
	 */
	public Phone relaunch() {
		close();
		ShadowProcess.clearKilledProcesses();
		newProcess();
		app.onCreate();
		createServices();
		return launch();
	}

	/** An intent from outside the app, such as a link the user follows. */
	public Phone open(Intent intent) {
		start(intent, null);
		return settle();
	}

	/** The user turns the phone: the top activity is made anew from what it saved, as Android does. */
	public Phone rotate() {
		ActivityController<? extends Activity> top = stack.get(stack.size() - 1).controller;
		Configuration turned = new Configuration(top.get().getResources().getConfiguration());
		turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		top.configurationChange(turned);
		return settle();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> type) {
		Activity top = top();
		if (!type.isInstance(top)) {
			throw new AssertionError("On screen: " + (top == null ? "nothing" : top.getClass().getSimpleName()) + ", not " + type.getSimpleName());
		}
		return (T) top;
	}

	/** The activity inside the top one's current tab, or the top one. */
	public Activity current() {
		Activity activity = top();
		while (activity instanceof ActivityGroup && ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity() != null) {
			activity = ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity();
		}
		return activity;
	}

	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context owner = shown.get(i).getContext();
			while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			// a dialog goes with the window of the activity it was made in
			if (shown.get(i).isShowing() && (!(owner instanceof Activity) || !((Activity) owner).isFinishing() && !((Activity) owner).isDestroyed())) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The window the user sees on top: a dialog's, or the top activity's. */
	public View window() {
		Dialog dialog = dialog();
		if (dialog != null) {
			return dialog.getWindow().getDecorView();
		}
		return top() == null ? null : top().getWindow().getDecorView();
	}

	private void start(Intent intent, Screen caller) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
				component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			}
		}
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			// Another app comes on top (browser, dialer, chooser, settings) until the user backs out.
			outside.add(intent);
			if (!stack.isEmpty() && away == null) {
				Screen top = stack.get(stack.size() - 1);
				top.controller.pause();
				if (!top.stopped) {
					top.controller.stop();
					top.stopped = true;
				}
				away = new Screen(null, caller, caller == null ? null : intent);
			}
			return;
		}
		Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			below.controller.pause();
		}
		ActivityController<? extends Activity> controller;
		try {
			controller = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Screen screen = new Screen(controller, caller, caller == null ? null : intent);
		stack.add(screen);
		controller.setup();
		if (below != null && !translucent(controller.get())) {
			below.controller.stop();
			below.stopped = true;
		}
	}

	private static boolean translucent(Activity activity) {
		TypedArray a = activity.obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent });
		boolean translucent = a.getBoolean(0, false);
		a.recycle();
		return translucent;
	}

	/**
	 * Lets the app run until its tasks are done and nothing is due on its UI thread: started
	 * activities and services are brought up, finished ones taken down, their results handed back.
	 */
	public Phone settle() {
		ShadowInstrumentation instrumentation = instrumentation();
		for (int round = 0; round < 50; round++) {
			waitForApp();
			if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
				close();
				return this;
			}
			boolean changed = false;
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
				changed = true;
				start(intent, forResult(instrumentation, intent) ? stack.get(stack.size() - 1) : null);
			}
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				changed = true;
				ServiceController<? extends Service> service = services.get(intent.getComponent().getClassName());
				service.withIntent(intent).startCommand(0, 1);
				started.add(service);
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Screen screen = stack.get(i);
				if (screen.controller.get().isFinishing()) {
					changed = true;
					finish(i);
				}
			}
			if (!changed) {
				return this;
			}
		}
		throw new AssertionError("The app keeps starting and finishing activities");
	}

	@SuppressWarnings("unchecked")
	private static boolean forResult(ShadowInstrumentation instrumentation, Intent intent) {
		List<IntentForResult> requests = ReflectionHelpers.getField(instrumentation, "startedActivitiesForResults");
		for (IntentForResult request : requests) {
			if (request.intent == intent) {
				requests.remove(request);
				return true;
			}
		}
		return false;
	}

	private static ShadowInstrumentation instrumentation() {
		return shadowOf(((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
	}

	private void finish(int index) {
		Screen screen = stack.remove(index);
		if (index == stack.size()) {
			away = null;
		}
		Activity activity = screen.controller.get();
		if (!screen.stopped) {
			screen.controller.pause().stop();
		}
		screen.controller.destroy();
		if (screen.caller != null && stack.contains(screen.caller)) {
			shadowOf(screen.caller.controller.get()).receiveResult(screen.request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		}
		if (index == stack.size() && !stack.isEmpty()) {
			Screen top = stack.get(stack.size() - 1);
			if (top.stopped) {
				top.controller.restart().start();
				top.stopped = false;
			}
			top.controller.resume();
		}
	}

	/**
	 * Runs the UI thread, with its short delays, until the app's threads are idle: a thread is
	 * idle while it waits for work, or once it has slept in the same place for seconds (such
	 * as a refresh every few minutes, or a wait for a location that does not come).
	 */
	private void waitForApp() {
		long end = System.currentTimeMillis() + 30000;
		int quiet = 0;
		List<String> busy = new ArrayList<String>();
		long advanced = 0;
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		while (quiet < 5) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("The app did not settle: " + busy);
			}
			runUiThread();
			long delay = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
			busy.clear();
			if (!tasks.getQueue().isEmpty()) {
				busy.add("queued tasks");
			}
			// Time passes for what is due within a few seconds (toasts, short delays), once per
			// settling, so that endless animation frames don't hold it up.
			if (delay >= 0 && advanced + delay <= 3000) {
				shadowOf(Looper.getMainLooper()).idleFor(delay, java.util.concurrent.TimeUnit.MILLISECONDS);
				advanced += delay;
				busy.add("main looper");
			}
			long now = System.currentTimeMillis();
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				if (!appThread(thread.getKey(), thread.getValue())) {
					continue;
				}
				State state = thread.getKey().getState();
				String stack = Arrays.toString(thread.getValue());
				if (timerDue(thread.getKey())) {
					busy.add(thread.getKey().getName());
					continue;
				}
				if (stack.contains("ThreadPoolExecutor.getTask") || state == State.WAITING) {
					sleepingSince.remove(thread.getKey());
					continue; // waits for work
				}
				if (state == State.TIMED_WAITING) {
					// asleep where it was asleep before: since when
					Map.Entry<String, Long> since = sleepingSince.get(thread.getKey());
					if (since == null || !since.getKey().equals(stack)) {
						sleepingSince.put(thread.getKey(), new java.util.AbstractMap.SimpleEntry<String, Long>(stack, now));
						busy.add(thread.getKey().getName());
					} else if (now - since.getValue() < 2500) {
						busy.add(thread.getKey().getName());
					}
				} else {
					sleepingSince.remove(thread.getKey());
					busy.add(thread.getKey().getName() + " " + stack.replaceAll(",.*", ""));
				}
			}
			quiet = busy.isEmpty() ? quiet + 1 : 0;
			if (busy.size() == 1 && busy.get(0).equals("main looper")) {
				continue;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Runs what is due on the UI thread. What reposts itself at once (a scroll, an animation)
	 * sees time pass, a frame at a time, as it would on a phone.
	 */
	private static void runUiThread() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int task = 1; !looper.isIdle(); task++) {
			looper.runOneTask();
			if (task % 50 == 0) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			}
		}
	}

	/** A timer with a task to run, which may not have woken for it yet. */
	private static boolean timerDue(Thread thread) {
		if (!thread.getClass().getName().equals("java.util.TimerThread")) {
			return false;
		}
		Object queue = ReflectionHelpers.getField(thread, "queue");
		synchronized (queue) {
			return !(Boolean) ReflectionHelpers.callInstanceMethod(queue, "isEmpty");
		}
	}

	/** The app's background threads: its AsyncTasks, timers and image fetchers, not the server's. */
	private static boolean appThread(Thread thread, StackTraceElement[] frames) {
		String name = thread.getName();
		if (!(name.startsWith("AsyncTask") || name.startsWith("Timer-") || name.startsWith("pool-"))) {
			return false;
		}
		for (StackTraceElement frame : frames) {
			if (frame.getClassName().startsWith("sun.net.httpserver") || frame.getClassName().startsWith("standin.")) {
				return false;
			}
		}
		return true;
	}

	// ------------------------------------------------------------------ the user's steps

	public View view(String idName) {
		View window = window();
		View found = window == null ? null : window.findViewById(id(idName));
		if (found == null && dialog() != null) {
			found = top().getWindow().getDecorView().findViewById(id(idName));
		}
		if (found == null && current() != top()) {
			// a tab's window: a search from the window around it stops at its edge
			found = current().getWindow().getDecorView().findViewById(id(idName));
		}
		if (found == null) {
			throw new AssertionError("No view " + idName + " on screen");
		}
		return found;
	}

	public int id(String idName) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		if (id == 0) {
			id = app.getResources().getIdentifier(idName, "id", "android");
		}
		if (id == 0) {
			throw new AssertionError("No id " + idName);
		}
		return id;
	}

	/** Taps the view with this id name, or else the one showing this text (a tab, a button). */
	public Phone tap(String idOrText) {
		View view;
		if (idOrText.matches("\\w+") && (app.getResources().getIdentifier(idOrText, "id", app.getPackageName()) != 0
				|| app.getResources().getIdentifier(idOrText, "id", "android") != 0)) {
			view = view(idOrText);
		} else {
			view = withText(window(), idOrText);
			while (view != null && !view.isClickable() && view.getParent() instanceof View) {
				if (view.getParent() instanceof AdapterView) {
					// a row of a list
					AdapterView<?> list = (AdapterView<?>) view.getParent();
					int position = list.getPositionForView(view);
					list.performItemClick(view, position, list.getItemIdAtPosition(position));
					return settle();
				}
				view = (View) view.getParent();
			}
		}
		if (view == null || !view.performClick()) {
			throw new AssertionError(idOrText + " is not on screen, or does nothing when tapped");
		}
		return settle();
	}

	/** Taps row n of a list or gallery on screen: the named one, or the first one shown. */
	public Phone row(int n) {
		return row(null, n);
	}

	public Phone row(String idName, int n) {
		if (idName != null && view(idName) instanceof AutoCompleteTextView) {
			// A suggestion picked from the field's drop-down.
			AutoCompleteTextView field = (AutoCompleteTextView) view(idName);
			field.getOnItemClickListener().onItemClick(null, field.getAdapter().getView(n, null, null), n, n);
			return settle();
		}
		AdapterView<?> list = enabledRow(idName, n);
		if (list instanceof ExpandableListView) {
			ExpandableListView expandable = (ExpandableListView) list;
			expandable.performItemClick(null, n, expandable.getItemIdAtPosition(n));
		} else {
			list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
		}
		return settle();
	}

	/** On the ideas screen, taps the idea of this name, wherever the list is scrolled. */
	public Phone idea(String name) {
		AdapterView<?> list = list("ideas_list");
		for (int n = 0; n < list.getCount(); n++) {
			if (((com.ixlazo.alfred.data.Channel) list.getItemAtPosition(n)).chname.equals(name)) {
				return row("ideas_list", n);
			}
		}
		throw new AssertionError("No idea " + name);
	}

	public Phone longRow(String idName, int n) {
		AdapterView<?> list = enabledRow(idName, n);
		AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
		listener.onItemLongClick(list, list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
		return settle();
	}

	/** The list, if its row n takes a touch: a list ignores the rows its adapter reports not enabled, such as a section header. */
	private AdapterView<?> enabledRow(String idName, int n) {
		AdapterView<?> list = list(idName);
		if (list.getAdapter() instanceof ListAdapter && !((ListAdapter) list.getAdapter()).isEnabled(n)) {
			throw new AssertionError("Row " + n + " can't be tapped: the list does not enable it");
		}
		return list;
	}

	public AdapterView<?> list(String idName) {
		if (idName != null) {
			return (AdapterView<?>) view(idName);
		}
		AdapterView<?> list = find(window(), AdapterView.class);
		if (list == null) {
			throw new AssertionError("No list on screen");
		}
		return list;
	}

	private static <T> T find(View view, Class<T> type) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger put down at (x, y) of the view and lifted at (x2, y): a tap, or a swipe. */
	public Phone touch(View view, float x, float y, float x2) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View window = window();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		for (int step = 1; step <= 2 && x2 != x; step++) {
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * step, MotionEvent.ACTION_MOVE, at[0] + x + (x2 - x) * step / 2, at[1] + y, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, at[0] + x2, at[1] + y, 0));
		return settle();
	}

	/** A finger flicked a short way across the list or gallery with this id name (the first one shown if none), to the left or the right. */
	public Phone fling(String idName, boolean left) {
		View list = list(idName);
		float middle = list.getWidth() / 2;
		return touch(list, left ? middle + 50 : middle - 50, list.getHeight() / 3, left ? middle - 50 : middle + 50);
	}

	/** Types into a text field, as a keyboard would, and waits for what the app does. */
	public Phone type(String idName, String text) {
		EditText field = (EditText) view(idName);
		field.requestFocus();
		field.setText(text);
		field.setSelection(text.length());
		return settle();
	}

	public Phone back() {
		Dialog dialog = dialog();
		if (away != null) {
			Screen top = stack.get(stack.size() - 1);
			top.controller.restart().start();
			top.stopped = false;
			if (away.caller != null) {
				shadowOf(away.caller.controller.get()).receiveResult(away.request, Activity.RESULT_CANCELED, null);
			}
			away = null;
			top.controller.resume();
		} else if (dialog != null) {
			dialog.onBackPressed();
		} else {
			// the activity the user is in: a tab's, or the screen's
			current().onBackPressed();
		}
		return settle();
	}

	/** A hardware key (e.g. KeyEvent.KEYCODE_SEARCH) pressed and let go on the screen shown. */
	public Phone key(int code) {
		current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		return settle();
	}

	/** Opens the options menu and picks an item of it by its id name. */
	public Phone menu(String idName) {
		Activity activity = top();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(id(idName));
		if (item == null) {
			throw new AssertionError("No menu item " + idName + " on " + activity.getClass().getSimpleName());
		}
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		return settle();
	}

	/** Answers the dialog on screen with the button showing this text or with this id. */
	public Phone answer(String button) {
		View window = window();
		View found = null;
		if (window != null && button.matches("\\w+") && (app.getResources().getIdentifier(button, "id", app.getPackageName()) != 0
				|| app.getResources().getIdentifier(button, "id", "android") != 0)) {
			found = window.findViewById(id(button));
		}
		if (found == null) {
			found = withText(window, button);
		}
		if (found == null) {
			throw new AssertionError("No button " + button + " on screen");
		}
		found.performClick();
		return settle();
	}

	private static View withText(View view, String text) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ what the user sees

	/** The texts shown on top, in screen order. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		collect(window(), texts, null);
		return texts;
	}

	public void assertShows(String text) {
		if (!shows(text)) {
			throw new AssertionError("Shows " + text + "\n" + describe());
		}
	}

	public boolean shows(String text) {
		for (String shown : texts()) {
			if (shown.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** The screen as the user sees it: what is on top, its texts and its controls. */
	public String describe() {
		StringBuilder out = new StringBuilder();
		Dialog dialog = dialog();
		Activity current = current();
		if (away != null) {
			Intent intent = lastOutside();
			out.append("Screen: another app, for ").append(intent.getAction()).append(' ').append(intent.getData() == null ? "" : intent.getData())
					.append(" (back returns to the app)\nUnder it: ");
		}
		out.append("Screen: ").append(top() == null ? "(none: the app is closed)" : top().getClass().getSimpleName());
		if (current != top()) {
			out.append(" / tab ").append(current.getClass().getSimpleName());
		}
		if (dialog != null) {
			Class<?> type = dialog.getClass();
			while (type.getSimpleName().length() == 0) {
				type = type.getSuperclass();
			}
			out.append("\nDialog: ").append(type.getSimpleName());
		}
		List<String> texts = new ArrayList<String>();
		List<String> controls = new ArrayList<String>();
		collect(window(), texts, controls);
		out.append("\nTexts: ").append(texts);
		out.append("\nControls: ").append(controls);
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			out.append("\nToast: ").append(toast);
		}
		return out.toString();
	}

	private void collect(View view, List<String> texts, List<String> controls) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim().replaceAll("\\s*\n\\s*", " ");
			if (text.length() > 0) {
				texts.add(text);
			}
		}
		if (view instanceof AutoCompleteTextView && ((AutoCompleteTextView) view).getAdapter() != null) {
			// the field's drop-down
			ListAdapter adapter = ((AutoCompleteTextView) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				List<String> row = new ArrayList<String>();
				collect(adapter.getView(i, null, (ViewGroup) view.getParent()), row, null);
				texts.add("(" + i + ") " + row);
			}
		}
		if (controls != null && view.getId() > 0 && (view.isClickable() || view instanceof EditText || view instanceof AdapterView || view instanceof Checkable)) {
			String name = app.getResources().getResourceEntryName(view.getId());
			if (view instanceof AdapterView) {
				int selected = ((AdapterView<?>) view).getSelectedItemPosition();
				name += "[" + ((AdapterView<?>) view).getCount() + " rows" + (selected >= 0 ? ", " + selected + " selected" : "") + "]";
			}
			if (!controls.contains(name)) {
				controls.add(name);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts, controls);
			}
		}
	}

	/** Writes a picture of the screen. */
	public void screenshot(String file) throws IOException {
		View window = window();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/** The app's process ends: its activities and services are taken down. */
	public void close() {
		// what the app still does in the background ends first
		waitForApp();
		away = null;
		while (!stack.isEmpty()) {
			Screen screen = stack.remove(stack.size() - 1);
			if (!screen.stopped) {
				screen.controller.pause().stop();
			}
			screen.controller.destroy();
		}
		// A service ends with its process; one that was only bound never ran its work.
		for (ServiceController<? extends Service> service : started) {
			service.destroy();
		}
		started.clear();
		services.clear();
	}
}
