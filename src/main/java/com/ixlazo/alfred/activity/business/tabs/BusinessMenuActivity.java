/*
 * Shows the business's menu page in a WebView tab, or a "no menu" message when menu_url is null or
 * empty. Like the detail tab, it registers with the parent BusinessTabActivity, takes its current
 * business and rebuilds its content whenever onDataChanged delivers a new one. Each page load is
 * bracketed by calls to the parent's alfred object: waiting() when it starts and reset() when it
 * finishes.
 */
package com.ixlazo.alfred.activity.business.tabs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.business.BusinessTabActivity;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.data.utils.TabDataConsumer;

public class BusinessMenuActivity extends Activity implements
		TabDataConsumer<Business> {

	private static final String TAG = BusinessMenuActivity.class
			.getSimpleName();

	private AlfredApp mAppState;
	private Business mBusiness;

	private BusinessTabActivity mParentActivity;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAppState = (AlfredApp) getApplication();

		mParentActivity = (BusinessTabActivity) getParent();
		mParentActivity.registerOnTabDataChanged(this);
		mBusiness = mParentActivity.data;

		if (mBusiness != null) {
			setupLayout();
		}

	}

	private void setupLayout() {
		// setContentView runs on every rebuild, so moving between places with and without a menu
		// swaps between the WebView layout and the no-content view.
		if (mBusiness.menu_url != null && mBusiness.menu_url.length() > 0) {
			setContentView(R.layout.business_menu);

			webView = (WebView) findViewById(R.id.business_web_view);
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Load errors appear only as a short toast with the WebView's own description;
					// the page area is left as the WebView shows it.
					Toast.makeText(BusinessMenuActivity.this,
							"Oh no! " + description, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					mParentActivity.getAlfred().waiting();
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					mParentActivity.getAlfred().reset();
				}
			});

			// Zoom is enabled with the built-in controls, so menu pages can be pinched and zoomed.
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.loadUrl(mBusiness.menu_url);
		} else {

			View view = this.getLayoutInflater().inflate(
					R.layout.no_content_view, null);
			((TextView) view.findViewById(R.id.no_content_text))
					.setText("Look like we dont have a menu for this place, sorry!");
			setContentView(view);
		}
	}

	@Override
	public void onDataChanged(Business data, boolean isPage) {
		// Null data is ignored. Otherwise the content is rebuilt, which reloads the WebView or
		// shows the no-content view.
		if (data != null) {
			mBusiness = data;
			setupLayout();
		}
	}

	@Override
	public void onOutOfData() {
		// Do Nothing

	}

	@Override
	public void onStartUpdating(boolean isPage) {
		// Do Nothing
	}

	@Override
	public void changeData(Business data) {
		// Do Nothing

	}

	@Override
	protected void onDestroy() {
		// Unregistering before teardown keeps the parent from pushing data to this destroyed
		// activity.
		mParentActivity.unRegisterOnTabDataChanged(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, AlfredApp.FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			mParentActivity.goSearch(null);
		}

		return super.onKeyUp(keyCode, event);
	}
}
