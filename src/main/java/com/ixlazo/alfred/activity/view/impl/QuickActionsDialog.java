/*
 * Shows a dialog of actions for one Business. show() fills the quick_actions_dialog layout with
 * AlfredUtils' quick actions, using the app's last known location, and with vote buttons, then
 * sets the business name and a one-line address. A remove control appears only when an
 * OnRemoveItem callback was given; tapping it passes the business to that callback and closes the
 * dialog.
 */
package com.ixlazo.alfred.activity.view.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.utils.AlfredUtils;

public class QuickActionsDialog extends AlertDialog implements
		View.OnClickListener {

	/**
	 * Callback that receives the dialog's business when the remove control is tapped.
	 */
	public interface OnRemoveItem {
		public void remove(Business business);
	}

	private OnRemoveItem removeItem = null;

	Context mContext;

	private View view;

	Business mBusiness;

	public QuickActionsDialog(Context context, Business business,
			OnRemoveItem removeItem) {
		super(context, android.R.style.Theme_Dialog);
		mContext = context;
		mBusiness = business;
		this.removeItem = removeItem;
		setCanceledOnTouchOutside(true);
		view = getLayoutInflater().inflate(R.layout.quick_actions_dialog, null);

		// Only an Activity context sets an owner, so with any other context getOwnerActivity() in
		// show() returns null.
		if (context instanceof Activity)
			setOwnerActivity((Activity) context);
	}

	public QuickActionsDialog(Context context, Business business) {
		this(context, business, null);
	}

	@Override
	public void show() {
		super.show();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(view);

		AlfredUtils.createQuickActions(getOwnerActivity(), AlfredApp
				.getInstance().getLastKnownLocation(), mBusiness, view);
		AlfredUtils.setupVoteButtons(null, view, mBusiness);

		((ImageButton) findViewById(android.R.id.closeButton))
				.setOnClickListener(this);
		((TextView) findViewById(android.R.id.title)).setText(mBusiness.name);
		((TextView) findViewById(android.R.id.message))
				.setText(mBusiness.address.address1 + " "
						+ mBusiness.address.city + ", "
						+ mBusiness.address.state);

		if (removeItem != null) {
			ImageView remove = (ImageView) view
					.findViewById(R.id.business_remove);
			// The control is enabled only here, so without a callback the business_remove click
			// case is not reached through it.
			remove.setOnClickListener(this);
			remove.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case android.R.id.closeButton:
			dismiss();
			break;
		case R.id.business_remove:
			if (removeItem != null)
				removeItem.remove(mBusiness);
			dismiss();
		default:
			dismiss();
			break;
		}
	}

}
