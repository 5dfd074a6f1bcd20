/*
 * Shows a grid of Bing image results for the business held by the enclosing tab activity. On
 * creation it takes the business and the animated switcher's figure from the parent, then
 * registers for data changes. Each non-null business starts setupLayout, which fetches and parses
 * the image JSON in the background. The grid or a blank message is then shown on the UI thread.
 * Tapping a cell opens that image's DisplayUrl through an ACTION_VIEW intent, and the registration
 * with the parent is removed in onDestroy.
 */
package com.ixlazo.alfred.activity.business.tabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.adapter.BusinessPhotoAdapter;
import com.ixlazo.alfred.activity.business.BusinessTabActivity;
import com.ixlazo.alfred.activity.view.impl.ThinkingAnimator;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.thirdparty.BingImageResponse;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.data.utils.TabDataConsumer;
import com.ixlazo.alfred.utils.AlfredUtils;

public class BusinessPhotoActivity extends Activity implements
		TabDataConsumer<Business> {

	private AlfredApp mAppState;
	private BusinessTabActivity mParentActivity;
	private Business mBusiness;

	private ThinkingAnimator switcher;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_full_photo_grid);

		mAppState = (AlfredApp) getApplication();
		switcher = (ThinkingAnimator) findViewById(R.id.switcher);
		// Must run as a tab inside BusinessTabActivity: getParent supplies the figure, the data
		// and the change registration used below.
		mParentActivity = (BusinessTabActivity) getParent();
		switcher.setAlfred(mParentActivity.getAlfred());
		switcher.setBlankText("Looks like we didn't find any images for this place.");
		mParentActivity.registerOnTabDataChanged(this);
		// The parent may not have loaded its business yet; if this is null, nothing is fetched
		// until onDataChanged delivers one.
		mBusiness = mParentActivity.data;
		if (mBusiness != null) {
			setupLayout();
		}
	}

	private void setupLayout() {
		// Without a query, no request is made and the switcher keeps whatever state it already
		// shows.
		if (mBusiness.web_services != null && mBusiness.web_services.bing_query_image != null) {
			new AsyncTask<Void, Void, BingImageResponse>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					switcher.showProgressBar();
				};

				@Override
				protected BingImageResponse doInBackground(Void... params) {
					BingImageResponse output = null;
					// Any network or parse failure is swallowed here, so output stays null and
					// onPostExecute shows the blank message.
					try {
						String json = HTTPGet.bingImage(AlfredApp.bingKey,
								mBusiness.web_services.bing_query_image);
						output = AlfredUtils.convertJSONToObject(json,
								BingImageResponse.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return output;
				}

				@Override
				protected void onPostExecute(final BingImageResponse result) {
					super.onPostExecute(result);
					if (result != null && result.SearchResponse != null && result.SearchResponse.Image != null
							&& result.SearchResponse.Image.Results != null) {
						GridView gridview = (GridView) findViewById(R.id.gridview);
						gridview.setAdapter(new BusinessPhotoAdapter(
								BusinessPhotoActivity.this, result));

						gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View v, int position, long id) {
								// position indexes the same Results array the adapter was built
								// from, because result is captured as final.
								String url = result.SearchResponse.Image.Results[position].DisplayUrl;
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(url));
								startActivity(i);
								FlurryAgent.logEvent("businessphoto_tap_photo");
							}
						});
						switcher.showContent();
					} else {
						switcher.showBlank();
					}
					
				}

			}.execute();
		}
	}

	/**
	 * Null updates are ignored, so the grid keeps the last business; each non-null one starts a
	 * fresh request.
	 */
	public void onDataChanged(Business data, boolean isPage) {
		if (data != null) {
			mBusiness = data;
			setupLayout();
		}
	}

	public void changeData(Business data) {
		// Does nothing;
	}

	public void onOutOfData() {
		//Does nothing
	}

	@Override
	protected void onDestroy() {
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
		// The search key opens the parent's search and still falls through to the default key
		// handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			mParentActivity.goSearch(null);
		}
		return super.onKeyUp(keyCode, event);
	}
	
	public void onStartUpdating(boolean isPage){
		
	}
}
