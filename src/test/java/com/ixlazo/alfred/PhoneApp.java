package com.ixlazo.alfred;

/**
 * The app as this phone runs it (robolectric.properties names it): before the app's own start, the
 * phone is made ready as Phone.prepare says.
 */
public class PhoneApp extends AlfredApp {

	private boolean prepared;

	/**
	 * The phone is made ready once; a relaunch starts the same app on the same phone again.
	 */
	@Override
	public void onCreate() {
		if (!prepared) {
			prepare();
			prepared = true;
		}
		super.onCreate();
	}

	protected void prepare() {
		Phone.prepare(this);
	}
}
