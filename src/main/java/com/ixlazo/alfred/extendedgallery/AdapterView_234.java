package com.ixlazo.alfred.extendedgallery;

import android.view.View;
import android.widget.Adapter;

/**
 * An adapter view of this package, as its listeners see it.
 */
public interface AdapterView_234<T extends Adapter> {

	/**
	 * Called when an item of the view has been clicked.
	 */
	interface OnItemClickListener {
		void onItemClick(AdapterView_234<?> parent, View view, int position, long id);
	}

	/**
	 * Called when an item of the view has been selected, or the selection disappeared.
	 */
	interface OnItemSelectedListener {
		void onItemSelected(AdapterView_234<?> parent, View view, int position, long id);

		void onNothingSelected(AdapterView_234<?> parent);
	}
}
