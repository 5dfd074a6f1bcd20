/*
 * Makes each fling of this android.widget.Gallery act as one d-pad key press instead of a
 * velocity-driven scroll. The direction of the finger's travel picks the left or right key code,
 * the matching swipe event is logged with FlurryAgent, and the key code is replayed through
 * onKeyDown.
 */
package com.ixlazo.alfred.activity.view.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.flurry.android.FlurryAgent;

public class SlowGalleryTeach extends Gallery {

	private static final String TAG = SlowGalleryTeach.class.getSimpleName();

	public SlowGalleryTeach(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Move a single item per fling by emulating a d-pad key press
		int keyCode;
		// When both x positions are equal, this falls to the right branch.
		if (e2.getX() > e1.getX()) {
			// Fling left
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			// Fling right
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			FlurryAgent.logEvent("galleries_swipe_left");
		else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			FlurryAgent.logEvent("galleries_swipe_right");

		// null stands in for the KeyEvent; the fling is reported as handled or not by whatever
		// onKeyDown returns.
		return onKeyDown(keyCode, null);

	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
	}

}
