/*
 * Routes HTTPComms messages by their what code to doStart, doError or doSuccess; subclasses must
 * implement doSuccess, and unknown codes are ignored.
 */
package com.ixlazo.alfred.comms;

import android.os.Handler;
import android.os.Message;

public abstract class ResponseHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case HTTPComms.ERROR:
			doError(msg);
			break;
		case HTTPComms.START:
			doStart(msg);
			break;
		case HTTPComms.SUCCESS:
			doSuccess(msg);
			break;
		}
	}

	/**
	 * No-op by default; when overridden, it runs on the thread that called start().
	 */
	public void doStart(Message msg) {}
	
	public void doError(Message msg) {}

	public abstract void doSuccess(Message msg);
}
