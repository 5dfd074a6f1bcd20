/*
 * Debounces suggestion lookups. Each timedFilter call cancels any pending request and schedules a
 * new one DELAY ms later on a single Timer thread, so only the last text given within that window
 * reaches the server. When the timer fires, the Alfred animation switches to waiting and the
 * normal Filter pipeline runs the request. Publishing results, or cancelling a pending task,
 * resets the animation. Animation calls go through the adapter's context, which must be an
 * Activity for them to reach the UI thread.
 */
package com.ixlazo.alfred.activity.adapter.filter;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.ixlazo.alfred.activity.view.impl.AnimatedAlfredImageView;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.impl.SuggestionResponse;
import com.ixlazo.alfred.data.Location;
import com.ixlazo.alfred.data.Suggestion;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;

import java.util.Timer;
import java.util.TimerTask;

public class TimedSuggestionFilter extends Filter {
	private static final String TAG = TimedSuggestionFilter.class
			.getSimpleName();
	/**
	 * One second, in milliseconds.
	 */
	private static final long DELAY = 1000L;

	private AnimatedAlfredImageView alfred;
	private ArrayAdapter<Suggestion> adapter;
	private Location location;
	private Suggestion.TYPE type;

	private Timer timer;
	private TimerTask task;

	public TimedSuggestionFilter(ArrayAdapter<Suggestion> adapter,
			Location location, Suggestion.TYPE type, AnimatedAlfredImageView alfred) {
		super();

		this.adapter = adapter;
		timer = new Timer();
		this.location = location;
		this.type = type;

		this.alfred = alfred;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		// A null constraint makes toString throw; the catch below turns that into null results
		// like any other failure.
		Log.d(TAG, "Performing Filter: " + constraint);
		FilterResults toReturn = null;

		try {
			String JSON = HTTPGet.suggestions(location, type, constraint.toString());
			SuggestionResponse sr = AlfredUtils.convertJSONToObject(JSON,
					SuggestionResponse.class);
			toReturn = new FilterResults();
			// A response without a suggestions array counts as an empty list, so the adapter is
			// cleared rather than left unchanged.
			if (sr.suggestions != null) {
				toReturn.values = sr.suggestions;
				toReturn.count = (sr.suggestions).length;
			} else {
				toReturn.values = new Suggestion[] {};
				toReturn.count = 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Null results keep the adapter's old contents; publishResults still resets the
			// animation.
			toReturn = null;
			return toReturn;
		}

		return toReturn;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		if (results != null) {
			Log.d(TAG, "Number of results: " + results.count);
			adapter.clear();
			addAll((Suggestion[]) (results.values));
		}
		
		// Runs whether or not results came back, so the waiting animation always ends.
		if (this.alfred != null)
			notifyReset();
	}

	private void addAll(Suggestion[] toAdd) {
		for (Suggestion s : toAdd) {
			adapter.add(s);
		}
	}

	public TimedSuggestionFilter setType(Suggestion.TYPE type) {
		this.type = type;
		return this;
	}

	public void timedFilter(CharSequence s) {
		timedFilter(s.toString());
	}

	/**
	 * Example: "p", "pi" and "piz" given less than a second apart cancel the first two tasks; only
	 * "piz" is filtered, 1000 ms after the last call.
	 */
	public void timedFilter(final String s) {
		Log.d(TAG, "Recieved Timed Filter: " + s);
		cancelFilter();
		this.task = createTask(s);
		timer.schedule(this.task, DELAY);
	}

	public void cancelFilter() {
		if (this.task != null) {
			// cancel is overridden in createTask, so this also resets the animation, even for a
			// task that already ran; purge drops cancelled tasks from the timer queue.
			this.task.cancel();
			timer.purge();
		}
	}

	private TimerTask createTask(final String s) {
		this.task = new TimerTask() {
			@Override
			public void run() {
				Log.d(TAG, "Running Timed Filter: " + s);
				if (alfred != null)
					notifyWaiting();
				// Filter.filter starts an asynchronous filtering operation, so the timer thread is
				// not held by the request.
				filter(s);
			}

			/*
			 * Logs the cancellation and resets the animation before
			 * cancelling normally.
			 * 
			 * @see java.util.TimerTask#cancel()
			 */
			@Override
			public boolean cancel() {
				Log.d(TAG, "Cancelled Filter: " + s);
				if (alfred != null)
					notifyReset();
				return super.cancel();
			}
		};
		return this.task;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * Convenience method for pushing runOnUiThread changes.
	 */
	private void notifyWaiting() {
		if (this.alfred != null) {
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					alfred.waiting();
				}
			});
		}
	}

	/**
	 * Convenience method for pushing runOnUiThread changes.
	 */
	private void notifyReset() {
		if (this.alfred != null) {
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					alfred.reset();
				}
			});
		}
	}

	/**
	 * Convenience method for pushing runOnUiThread changes.
	 */
	private void runOnUiThread(final Runnable toRun) {
		// If the context is not an Activity the cast throws; the error is printed and the
		// animation change is skipped.
		try {
			((Activity) this.adapter.getContext()).runOnUiThread(toRun);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
