package com.ixlazo.alfred.activity.view.impl;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixlazo.alfred.R;

/**
 * Image view that mirrors its state onto an optional progress bar; it is visible while waiting and
 * hidden on stop.
 */
public class AnimatedAlfredImageView extends ImageView {

	@SuppressWarnings("unused")
	private static final String TAG = AnimatedAlfredImageView.class
			.getSimpleName();

	/**
	 * Default delay passed by the no-argument variants.
	 */
	public static final int DEFAULT_DELAY = 250;

	/**
	 * Set by get(); stays null when the view is built any other way, so every use is null-checked.
	 */
	public ProgressBar pb;

	public AnimatedAlfredImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void waiting() {
		if (pb != null)
			pb.setVisibility(View.VISIBLE);
	}

	/**
	 * When the view is first on screen
	 */
	public void think() {
	}

	/**
	 * Reset back to a stable state
	 */
	public void reset() {
		stop();
	}

	public void enter() {
		enter(DEFAULT_DELAY);
	}

	/**
	 * When entering a screen
	 */
	public void enter(int delay) {

	}

	public void random() {
		random(DEFAULT_DELAY);
	}

	/**
	 * When something random happens
	 */
	public void random(int delay) {

	}

	public void happy() {
		happy(DEFAULT_DELAY);
	}

	/**
	 * When the information presented to a user is positive, celebrate
	 */
	public void happy(int delay) {

	}

	public void stop() {
		stop(DEFAULT_DELAY);
	}

	/**
	 * Any clean up
	 */
	public void stop(int delay) {
		if (pb != null)
			pb.setVisibility(View.INVISIBLE);
	}

	/**
	 * Throws if the activity layout lacks R.id.alfred. A missing progress bar only leaves pb null.
	 */
	public static AnimatedAlfredImageView get(Activity activity) {
		AnimatedAlfredImageView alfred = (AnimatedAlfredImageView) activity
				.findViewById(R.id.alfred);
		alfred.pb = (ProgressBar) activity.findViewById(R.id.alfred_progress);

		return alfred;
	}

}
