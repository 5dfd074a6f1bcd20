/*
 * Holds an on/off state and shows it as the text colour, white when on and gray when off by
 * default. init replaces both colours and marks the view off; toggle flips the state, and toggleOn
 * or toggleOff applies the matching colour.
 */
package com.ixlazo.alfred.activity.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixlazo.alfred.activity.view.TogglableView;

public class ToggleTextView extends TextView implements TogglableView {

	private int colorClicked = Color.WHITE;
	private int colorUnClicked = Color.GRAY;

	private boolean clicked = false;

	public ToggleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		clicked = false;
	}

	@Override
	public void init(int unClickedRef, int clickedRef) {
		clicked = false;
		colorClicked = clickedRef;
		colorUnClicked = unClickedRef;
	}

	@Override
	public void setClicked(int color) {
		colorClicked = color;
	}

	@Override
	public void setUnClicked(int color) {
		colorUnClicked = color;
	}

	@Override
	public boolean toggle() {
		if (clicked) {
			toggleOff();
		} else {
			toggleOn();
		}

		// Returns the state after flipping, e.g. true on the first toggle after init.
		return clicked;
	}

	@Override
	public void toggleOff() {
		clicked = false;
		setTextColor(colorUnClicked);
		postInvalidate();
	}

	@Override
	public void toggleOn() {
		clicked = true;
		setTextColor(colorClicked);
		postInvalidate();
	}
}
