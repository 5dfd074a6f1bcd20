/*
 * Switches between five child screens ordered progress, question, progress, question, progress.
 * Every child change goes through setDisplayedChild, which first tells the attached
 * AnimatedAlfredImageView to show its progress bar on progress screens, or to reset on any other
 * index. reset() returns to the first progress screen.
 */
package com.ixlazo.alfred.activity.view.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

import com.ixlazo.alfred.utils.Log;

public class TeachViewAnimator extends ViewAnimator {

	private static String TAG = TeachViewAnimator.class.getSimpleName();

	/**
	 * These are child indexes, so the layout must declare its children in this order.
	 */
	private static final int FIRST_PROGRESS = 0;
	private static final int FIRST_QUESTION = 1;
	private static final int SECOND_PROGRESS = 2;
	private static final int SECOND_QUESTION = 3;
	private static final int COMPLETED_PROGRESS = 4;

	private AnimatedAlfredImageView alfred;

	public TeachViewAnimator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAlfred(AnimatedAlfredImageView alfred) {
		this.alfred = alfred;
	}

	public void goToFirstProgress() {
		setDisplayedChild(FIRST_PROGRESS);
	}

	public void goToFirstQuestion() {
		setDisplayedChild(FIRST_QUESTION);
	}

	public void goToSecondProgress() {
		setDisplayedChild(SECOND_PROGRESS);
	}

	public void goToSecondQuestion() {
		setDisplayedChild(SECOND_QUESTION);
	}

	public void goToCompletedProgress() {
		setDisplayedChild(COMPLETED_PROGRESS);
	}

	@Override
	public void setDisplayedChild(int whichChild) {
		// Until setAlfred is called, the switch is skipped and only the child changes.
		if (alfred != null) {
			switch (whichChild) {
			case FIRST_PROGRESS:
			case SECOND_PROGRESS:
			case COMPLETED_PROGRESS:
				alfred.waiting();
				break;
			// Question screens and any unlisted index reset alfred, which hides its progress bar.
			default:
				alfred.reset();
				break;
			}
		}
		super.setDisplayedChild(whichChild);
	}

	public void reset() {
		Log.d(TAG, "reset()");
		goToFirstProgress();
	}

}
