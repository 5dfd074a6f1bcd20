/*
 * Switches a character image and a callout text panel between two states: panel shown, or panel
 * hidden with a speech-bubble image. Each toggling method installs a click listener that calls the
 * other, so taps on the image alternate. hideCalloutHideSpeechBubble hides the panel and leaves
 * taps doing nothing.
 */
package com.ixlazo.alfred.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlazo.alfred.R;

public class CalloutUtils {
	public static int current = 0;
	public static void setCalloutText(Activity context,String message){
		// The activity's layout must contain R.id.callouttext, since the found view is used
		// without a null check.
		setCalloutText((TextView)context.findViewById(R.id.callouttext), message);
	}
	
	public static void setCalloutText(TextView callout,
			String message ) {
		callout.setText(message);
		callout.postInvalidate();
	}

	public static void hideCalloutShowSpeechBubble(final ImageView alfred,final ViewGroup calloutTextWrapper) {
			alfred.setImageResource(R.drawable.alfred_speech_bubble);
			alfred.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					showCalloutHideSpeechBubble(alfred, calloutTextWrapper);
					
				}
			});
			alfred.postInvalidate();

			calloutTextWrapper.setVisibility(View.GONE);
			calloutTextWrapper.postInvalidate();
	}

	public static void showCalloutHideSpeechBubble(final ImageView alfred,final ViewGroup calloutTextWrapper) {
		alfred.setImageResource(R.drawable.alfred);
		alfred.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hideCalloutShowSpeechBubble(alfred, calloutTextWrapper);
				
			}
		});
		calloutTextWrapper.setVisibility(View.VISIBLE);
		calloutTextWrapper.postInvalidate();
		
	}
	public static void hideCalloutHideSpeechBubble(final ImageView alfred,final ViewGroup calloutTextWrapper) {
			alfred.setImageResource(R.drawable.alfred);
			// An empty listener replaces the toggling one, so taps on the image stop switching
			// states.
			alfred.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				}
			});

			calloutTextWrapper.setVisibility(View.GONE);
			calloutTextWrapper.postInvalidate();
	}

}
