package com.ixlazo.alfred;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;
import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A Filter as the platform runs it (robolectric.properties names this): the filtering on a thread
 * of its own, the results published on the UI thread, where they change lists. Robolectric's own
 * stand-in runs both on the thread that asks.
 */
@Implements(Filter.class)
public class PhoneFilter {

	private static final ExecutorService FILTERING = Executors.newSingleThreadExecutor(r -> new Thread(r, "pool-filter"));

	@RealObject
	private Filter filter;

	@Implementation
	protected void filter(final CharSequence constraint, final Filter.FilterListener listener) {
		FILTERING.execute(() -> {
			final Object results = ReflectionHelpers.callInstanceMethod(filter, "performFiltering", ClassParameter.from(CharSequence.class, constraint));
			new Handler(Looper.getMainLooper()).post(() -> {
				ReflectionHelpers.callInstanceMethod(filter, "publishResults", ClassParameter.from(CharSequence.class, constraint),
						ClassParameter.from(ReflectionHelpers.loadClass(filter.getClass().getClassLoader(), "android.widget.Filter$FilterResults"), results));
				if (listener != null) {
					listener.onFilterComplete(results == null ? -1 : ReflectionHelpers.<Integer>getField(results, "count"));
				}
			});
		});
	}
}
