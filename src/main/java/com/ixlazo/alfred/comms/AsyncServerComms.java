/*
 * Runs a server request in the background and, on the UI thread, sends the parsed response to
 * callbacks chosen by its result code. A null response or a hard-error subcode goes to
 * onHardError, a soft-error subcode goes to onSoftError, and the OK code or any other subcode goes
 * to onSuccess. Soft errors may show a toast and then still call onSuccess. Hard errors either
 * show a retry dialog or call onRetry at once, depending on the notify flag given to the
 * constructor.
 */
package com.ixlazo.alfred.comms;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.view.impl.MessageDialog;
import com.ixlazo.alfred.comms.data.GenericResponse;
import com.ixlazo.alfred.comms.data.ResponseConstants;
import com.ixlazo.alfred.utils.Log;

public abstract class AsyncServerComms <Params, Progress, Data extends GenericResponse> extends AsyncTask<Params, Progress, Data> {
	
	private static final String TAG = AsyncServerComms.class.getSimpleName();
	
	Context mContext;
	/**
	 * The one-argument constructor leaves this true; when false, soft errors show no toast and
	 * hard errors call onRetry without asking the user.
	 */
	boolean notifyError = true;
	
	public AsyncServerComms(Context context) {
		this(context, true);
	}
	
	public AsyncServerComms(Context context, boolean notifyHardError) {
		mContext = context;
		notifyError = notifyHardError;
	}

	@Override
	protected void onPostExecute(Data result) {
		super.onPostExecute(result);
		
		if ( result == null ) {
			Log.d(TAG, "Result is null, sending to onHardError");			
			onHardError(result);
		} else {
			// Only the response itself is null-checked, so its result object must be set here.
			int code = result.result.code;
			
			Log.d(TAG, "Result code is: " + code);
			
			if (code == ResponseConstants.RESULT_CODE_OK) {
				Log.d(TAG, "Result is good, sending to onSuccess");
				onSuccess(result);
			} else {
				// The last digit of the code selects how the error is handled
				int subcode = code % 10;
				
				Log.d(TAG, "Result subcode is: " + subcode);

				// For example, code 1234 gives subcode 4, while -13 gives -3 because Java's
				// remainder keeps the sign.
				switch (subcode) {
	            case ResponseConstants.SOFT_ERROR: 
	            	Log.d(TAG, "Sending to onSoftError");
	            	onSoftError(result);
	            	break;
	            case ResponseConstants.HARD_ERROR: 
	            	Log.d(TAG, "Sending to onHardError");
	            	onHardError(result);
	            	break;
	            // Unmatched subcodes are handled as success.
	            default: 
	            	Log.d(TAG, "Sending to onSuccess");
	            	onSuccess(result);
	            	break;
				}
			}
		}
	}

	public abstract void onSuccess(Data result);

	public void onSoftError(Data result) {		
		Log.d(TAG, "Showing Soft Error: " + result.result.code + " : " + result.result.msg);
		
		if ( notifyError )
			Toast.makeText(AlfredApp.getInstance(), result.result.msg, Toast.LENGTH_LONG).show();
    	// Runs whether or not the toast was shown, so subclasses receive soft-error responses as
    	// normal data.
    	onSuccess(result);
	}

	public void onHardError(Data result) {
		if ( notifyError ) {
			
			Log.d(TAG, "Notifying user of Hard Error");
			String message;
			// A null response means no reply was parsed, so a generic connectivity message
			// replaces the server's.
			if ( result == null )
				message = "I seem to be having trouble access the internet, would you like to retry?";
			else
				message = result.result.msg;
			
			Log.d(TAG, "Showing Hard Error: "+(result != null && result.result != null ? ""+result.result.code+" : "+result.result.msg : "NO_ID : "+message));

			
			MessageDialog dialog = new MessageDialog(mContext, message, R.drawable.button_retry_handler) {
	
				// Only the positive button is overridden here to trigger onRetry.
				@Override
				public void onPositiveClicked(DialogInterface dialog) {
					Log.d(TAG, "Retry Clicked.");
					onRetry();
				}
			};
			dialog.show();
		} else {
			Log.d(TAG, "Skipping notification of Hard Error, going to retry.");
			onRetry();
		}
	}

	public abstract void onRetry();
}
