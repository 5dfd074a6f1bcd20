package com.ixlazo.alfred.extendedgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * The platform Gallery, handing itself to the listeners of this package.
 */
@Widget
public class Gallery_234 extends Gallery implements AdapterView_234<SpinnerAdapter> {

	public Gallery_234(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(final AdapterView_234.OnItemClickListener listener) {
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(Gallery_234.this, view, position, id);
			}
		});
	}

	public void setOnItemSelectedListener(final AdapterView_234.OnItemSelectedListener listener) {
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemSelected(Gallery_234.this, view, position, id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				listener.onNothingSelected(Gallery_234.this);
			}
		});
	}
}
