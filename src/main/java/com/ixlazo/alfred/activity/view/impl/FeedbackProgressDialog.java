/*
 * Shows the feedback_progress layout in a dialog with a transparent background, and can stop a
 * background task with it. Callers assign the task; cancel() then cancels that task as well as the
 * dialog, while dismiss() only closes the dialog.
 */
package com.ixlazo.alfred.activity.view.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.ixlazo.alfred.R;
import com.ixlazo.alfred.utils.Log;

public class FeedbackProgressDialog extends AlertDialog implements
		View.OnClickListener {

	private static final String TAG = FeedbackProgressDialog.class
			.getSimpleName();

	Context mContext;

	private View view;

	public FeedbackProgressDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		mContext = context;
		// The layout is inflated once here but attached only in show(), so the same view is reused
		// each time the dialog is shown.
		view = getLayoutInflater().inflate(R.layout.feedback_progress, null);
	}

	@Override
	public void show() {
		super.show();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case android.R.id.closeButton:
			dismiss();
			break;
		default:
			dismiss();
			break;
		}
	}

	/**
	 * Set by the caller after construction; while it is null, cancel() only closes the dialog.
	 */
	public AsyncTask<?, ?, ?> task;

	@Override
	public void cancel() {
		Log.d(TAG, "cancel");
		super.cancel();

		if (task != null) {
			// Passing true asks the task to stop and lets its running thread be interrupted.
			task.cancel(true);
		}

	}

	@Override
	public void dismiss() {
		Log.d(TAG, "dismiss");
		super.dismiss();

	}

}
