package com.ixlazo.alfred;

/**
 * The app as this phone runs it (robolectric.properties names it): before the app's own start, the
 * phone is made ready as Phone.prepare says.
 */
public class PhoneApp extends AlfredApp {

	@Override
	public void onCreate() {
		Phone.prepare(this);
		super.onCreate();
	}
}
