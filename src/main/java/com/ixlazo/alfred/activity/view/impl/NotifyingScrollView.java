package com.ixlazo.alfred.activity.view.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells a listener whenever it scrolls.
 */
public class NotifyingScrollView extends ScrollView {

	public interface OnScrollListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private OnScrollListener mOnScrollListener;

	public NotifyingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
