/*
 * Abstract popup that shows a message in the popup_dialog layout with a close button and an
 * optional positive button. Subclasses supply onPositiveClicked, which runs only when the positive
 * button is tapped, before the dialog dismisses. Tapping the close button cancels the dialog, and
 * any other handled click dismisses it.
 */
package com.ixlazo.alfred.activity.view.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixlazo.alfred.R;

public abstract class MessageDialog extends AlertDialog implements
		View.OnClickListener {

	Context mContext;

	/**
	 * Sentinel passed as the positive button's background; it hides the button instead of being
	 * set as a background resource.
	 */
	public static final int HIDE_OK_BUTTON = -1;

	String mMessage;
	int mPositiveButtonBackground;

	private View view;

	public MessageDialog(Context context, String message) {
		this(context, message, HIDE_OK_BUTTON);
	}

	public MessageDialog(Context context, String message,
			int postiveButtonBackground) {
		super(context, android.R.style.Theme_Dialog);
		mContext = context;
		mMessage = message;
		mPositiveButtonBackground = postiveButtonBackground;
		setCanceledOnTouchOutside(true);
		view = getLayoutInflater().inflate(R.layout.popup_dialog, null);
	}

	public abstract void onPositiveClicked(DialogInterface dialog);

	@Override
	public void show() {
		super.show();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// The lookups below find their views only after the inflated layout is set as the content
		// here, so this order must stay.
		setContentView(view);

		Button positiveButton = (Button) findViewById(android.R.id.button1);
		if (mPositiveButtonBackground == HIDE_OK_BUTTON) {
			positiveButton.setVisibility(View.GONE);
			// With no positive button the whole content view takes clicks, so a tap anywhere on it
			// reaches the default branch and dismisses.
			view.setOnClickListener(this);
		} else {
			positiveButton.setBackgroundResource(mPositiveButtonBackground);
			positiveButton.setOnClickListener(this);
		}
		((ImageButton) findViewById(android.R.id.closeButton))
				.setOnClickListener(this);
		((TextView) findViewById(android.R.id.message)).setText(mMessage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case android.R.id.button1:
			// The callback runs before dismiss, so the subclass still receives the dialog while it
			// is open.
			onPositiveClicked(MessageDialog.this);
			dismiss();
			break;
		case android.R.id.closeButton:
			cancel();
			break;
		default:
			dismiss();
			break;
		}
	}

}
