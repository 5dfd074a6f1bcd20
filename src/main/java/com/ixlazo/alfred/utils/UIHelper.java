package com.ixlazo.alfred.utils;

import android.content.Context;

public final class UIHelper {

	private UIHelper() {
	}

	/**
	 * Ends the whole application: its process is killed, whatever screen is open.
	 */
	public static void killApp(Context context) {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
