package com.ixlazo.alfred;

import android.os.Handler;
import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * android.widget.Filter as a phone runs it (robolectric.properties names it): the filtering is done
 * where filter() is called, and its results are published on the thread that made the filter, as
 * Android's result handler does. Robolectric's own publishes them where filter() is called, which
 * for the app's timed suggestion filter is a timer thread that may not touch the list.
 */
@Implements(Filter.class)
public class PhoneFilter {
	private static final Class<?> RESULTS = ReflectionHelpers.loadClass(PhoneFilter.class.getClassLoader(), "android.widget.Filter$FilterResults");
	@RealObject
	private Filter real;

	@Implementation
	protected void filter(CharSequence constraint, Filter.FilterListener listener) {
		final String text = constraint == null ? null : constraint.toString();
		final Object results = ReflectionHelpers.callInstanceMethod(real, "performFiltering", ClassParameter.from(CharSequence.class, text));
		((Handler) ReflectionHelpers.getField(real, "mResultHandler")).post(new Runnable() {
			@Override
			public void run() {
				ReflectionHelpers.callInstanceMethod(real, "publishResults", ClassParameter.from(CharSequence.class, text), new ClassParameter(RESULTS, results));
			}
		});
	}
}
