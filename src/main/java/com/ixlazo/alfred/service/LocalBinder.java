package com.ixlazo.alfred.service;

import java.lang.ref.WeakReference;

import android.os.Binder;

/**
 * Binder of a service that runs in the app's own process: it hands the service itself to whoever binds.
 */
public class LocalBinder<S> extends Binder {

	private final WeakReference<S> mService;

	public LocalBinder(S service) {
		mService = new WeakReference<S>(service);
	}

	public S getService() {
		return mService.get();
	}
}
