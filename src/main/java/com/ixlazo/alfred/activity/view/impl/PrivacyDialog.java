/*
 * Shows a privacy consent dialog: a short HTML notice, yes and no buttons, a close button and a
 * zoomable web view that loads the full policy. Tapping the notice stretches its container to full
 * height and flips the ViewSwitcher to its next child. Yes stores privacyAccepted=true in the
 * app's shared preferences, dismisses the dialog, then calls the subclass's onPositiveClicked. No
 * or close goes through cancel(), which shows a toast and two seconds later passes the context to
 * UIHelper.killApp.
 */
package com.ixlazo.alfred.activity.view.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.utils.UIHelper;

public abstract class PrivacyDialog extends AlertDialog implements
		View.OnClickListener {

	Context mContext;

	private ViewSwitcher switcher;

	private View view;

	public PrivacyDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		mContext = context;
		view = getLayoutInflater().inflate(R.layout.privacy_popup_dialog, null);

		TextView tv = (TextView) view.findViewById(android.R.id.message);
		// The notice text is itself the click target that opens the full policy; the
		// android.R.id.message case handles it.
		tv.setOnClickListener(this);
		tv.setText(Html
				.fromHtml("<br><b>Welcome!</b><br><br>Alfred will use your Device ID to remember you and your likes.<br>For more information, see our <font color=\"#2081b4\">Privacy Policy</font>.<br>"));

		switcher = (ViewSwitcher) view.findViewById(R.id.switcher);

	}

	public abstract void onPositiveClicked(DialogInterface dialog);

	@Override
	public void show() {
		super.show();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(view);

		findViewById(R.id.privacy_yes).setOnClickListener(this);
		findViewById(R.id.privacy_no).setOnClickListener(this);

		((ImageButton) findViewById(android.R.id.closeButton))
				.setOnClickListener(this);

		WebView webView = (WebView) findViewById(R.id.privacy_web);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// The page starts loading on every show call, so it may already be loaded by the time the
		// notice is tapped.
		webView.loadUrl("http://www.policy-host.example/privacy_android.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case android.R.id.message:
			// Expand the layout and switch to the full policy view
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll1);
			// The cast assumes ll1 sits in a RelativeLayout; MATCH_PARENT lets the switched-in
			// policy view use the dialog's full height.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll
					.getLayoutParams();
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			ll.setLayoutParams(params);
			ll.postInvalidate();
			switcher.showNext();
			break;
		case R.id.privacy_yes:
			SharedPreferences prefs = mContext.getSharedPreferences(
					AlfredApp.SHARED_PREFERENCES_FILENAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("privacyAccepted", true);
			// commit writes synchronously, so the flag is stored before the dialog closes and
			// onPositiveClicked runs.
			editor.commit();

			dismiss();

			onPositiveClicked(PrivacyDialog.this);
			break;
		case R.id.privacy_no:
		case android.R.id.closeButton:
			cancel();
			break;
		}
	}

	@Override
	public void cancel() {
		super.cancel();

		Toast.makeText(
				mContext,
				"Alfred Application requires you accept our privacy policy, sorry.",
				Toast.LENGTH_LONG).show();
		Toast.makeText(
				mContext,
				"Alfred Application requires you accept our privacy policy, sorry.",
				Toast.LENGTH_LONG).show();

		// The Handler binds to the looper of the thread that calls cancel; the 2000 ms delay gives
		// the toast time to appear before killApp runs.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				UIHelper.killApp(mContext);
			}
		}, 2000);
	}

}
