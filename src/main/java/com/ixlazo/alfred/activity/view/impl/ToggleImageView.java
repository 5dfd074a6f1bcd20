/*
 * Holds an on/off state and shows it by swapping between two drawable resources. init stores both
 * ids and marks the view off; toggle flips the state through toggleOn or toggleOff, each of which
 * sets the matching image. The toggle methods are synchronized on the view, so the flag and the
 * image are updated together.
 */
package com.ixlazo.alfred.activity.view.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixlazo.alfred.activity.view.TogglableView;
import com.ixlazo.alfred.utils.Log;

public class ToggleImageView extends ImageView implements TogglableView {

	private static final String TAG = ToggleImageView.class.getSimpleName();

	private boolean clicked = false;
	private int unClickedRef;
	private int clickedRef;

	public ToggleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		clicked = false;
	}

	@Override
	public void init(int unClickedRef, int clickedRef) {
		this.unClickedRef = unClickedRef;
		this.clickedRef = clickedRef;
		clicked = false;
		Log.d(TAG, "Init:\n\t" + "UnClicked: " + unClickedRef + "\n\tClicked: "
				+ clickedRef);
	}

	@Override
	public void setClicked(int resId) {
		clickedRef = resId;
	}

	@Override
	public void setUnClicked(int resId) {
		unClickedRef = resId;
	}

	@Override
	public synchronized boolean toggle() {
		if (clicked) {
			toggleOff();
		} else {
			toggleOn();
		}

		// Returns the new state, e.g. true right after switching on.
		return clicked;
	}

	@Override
	public synchronized void toggleOff() {
		clicked = false;
		setImageResource(unClickedRef);
		postInvalidate();
	}

	@Override
	public synchronized void toggleOn() {
		clicked = true;
		setImageResource(clickedRef);
		postInvalidate();
	}
}
