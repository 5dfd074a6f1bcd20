/*
 * Shows the first-run teaching screen with start and skip buttons, logging each tap as an
 * analytics event. Start opens TeachInitActivityV2, while both choices finish this screen. A
 * session is opened in onStart and closed in onStop.
 */
package com.ixlazo.alfred.activity.teach.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;

public class FirstTeach extends Activity implements View.OnClickListener {
	
	@Override
	protected void onStart() {
		FlurryAgent.onStartSession(this, AlfredApp.FLURRY_API_KEY);
		super.onStart();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teach_first_run);
		findViewById(R.id.teach_start).setOnClickListener(this);
		findViewById(R.id.teach_skip).setOnClickListener(this);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.teach_start:
			FlurryAgent.logEvent("firstteach_tap_start");
			// finish removes this screen, so pressing back from the teaching flow does not return
			// here.
			startActivity(new Intent(FirstTeach.this, TeachInitActivityV2.class));
			finish();
			break;
		case R.id.teach_skip:
			FlurryAgent.logEvent("firstteach_tap_skip");
			finish();
			break;
		}
	}
	
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
}
