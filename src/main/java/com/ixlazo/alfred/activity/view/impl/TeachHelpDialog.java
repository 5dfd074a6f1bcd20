package com.ixlazo.alfred.activity.view.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.ixlazo.alfred.R;

/**
 * Shows how teaching works over the teach screen; a tap anywhere closes it.
 */
public class TeachHelpDialog extends AlertDialog implements View.OnClickListener {

	private View view;

	public TeachHelpDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		setCanceledOnTouchOutside(true);
		view = getLayoutInflater().inflate(R.layout.teach_help, null);
	}

	@Override
	public void show() {
		super.show();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(view);
		view.setOnClickListener(this);
		findViewById(R.id.teach_help_img).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
