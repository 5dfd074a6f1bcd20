/*
 * Holds a source name, a URL, a logo string and a Bitmap, with no behavior of its own.
 */
package com.ixlazo.alfred.data;

import android.graphics.Bitmap;

public class Source {
	public String source;
	public String url;
	public String logo;
	/**
	 * An in-memory image kept next to the logo string; nothing here fills it.
	 */
	public Bitmap logoImg;
}
