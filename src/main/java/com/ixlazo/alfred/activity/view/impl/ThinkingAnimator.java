/*
 * Switches among three slots: a progress bar at index 0, content at 1 and a blank "no content"
 * view at 2. setDisplayedChild keeps the attached AnimatedAlfredImageView in step, showing its
 * progress bar at 0 and resetting it at 1 or 2. The blank view need not be in the layout; it is
 * inflated from no_content_view on first use, either by showBlank(text) or by showing index 2.
 */
package com.ixlazo.alfred.activity.view.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.ixlazo.alfred.R;

public class ThinkingAnimator extends ViewAnimator {

	public final int PROGRESS_BAR = 0;
	public final int CONTENT = 1;
	public final int BLANK = 2;

	private AnimatedAlfredImageView alfred;

	public ThinkingAnimator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAlfred(AnimatedAlfredImageView alfred) {
		this.alfred = alfred;
	}

	/**
	 * Each call inserts a newly inflated view at index 2; null text keeps the layout's own text.
	 */
	public void setBlankText(String text) {
		View blank = LayoutInflater.from(getContext()).inflate(
				R.layout.no_content_view, null);
		if (text != null)
			((TextView) blank.findViewById(R.id.no_content_text))
					.setText(text);

		addView(blank, BLANK);
	}

	public void showProgressBar() {
		show(PROGRESS_BAR);
	}

	public void showContent() {
		show(CONTENT);
	}

	public void showBlank(String text) {
		// getChildAt returns null when index 2 is out of range, e.g. in a layout with only
		// progress and content children.
		View v = getChildAt(BLANK);
		// The text is set on the blank view, or the blank view is created with it.
		if (v != null) {
			((TextView) v.findViewById(R.id.no_content_text)).setText(text);
		} else {
			setBlankText(text);
		}

		showBlank();
	}

	public void showBlank() {
		show(BLANK);
	}

	public void show(int choice) {
		setDisplayedChild(choice);
	}

	public boolean isContentVisible() {
		return getDisplayedChild() == CONTENT;
	}

	@Override
	public void setDisplayedChild(int whichChild) {
		if (alfred != null) {
			switch (whichChild) {
			case PROGRESS_BAR:
				alfred.waiting();
				break;
			case CONTENT:
			case BLANK:
				alfred.reset();
				break;
			}
		}

		// Lazily create the blank view the first time it is needed
		if (whichChild == BLANK && getChildAt(BLANK) == null) {
			setBlankText(null);
		}

		super.setDisplayedChild(whichChild);
	}

}
