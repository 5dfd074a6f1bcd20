package com.ixlazo.alfred;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * What the phone does for the app: here, AsyncTasks run as Android runs them for an app of the
 * app's targetSdk, and the app is let settle until its tasks and its UI thread have nothing left.
 */
public class Host {

	static {
		// Android does this for an app whose targetSdk is 12 or lower.
		ReflectionHelpers.callStaticMethod(AsyncTask.class, "setDefaultExecutor",
				ClassParameter.from(Executor.class, AsyncTask.THREAD_POOL_EXECUTOR));
	}

	/**
	 * Runs the UI thread until no task is running and no message is due.
	 */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = pool.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(busy ? 20 : 5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
