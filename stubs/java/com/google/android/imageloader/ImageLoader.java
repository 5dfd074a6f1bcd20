/*
 * Small working replacement for the image loading library, which can't be had here, written
 * from the app's calls: bind(...) fetches an image URL off the UI thread, through the given
 * content handler or by decoding the stream itself, puts the bitmap into the view and tells the
 * caller.
 */
package com.google.android.imageloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageLoader {

	public interface Callback {
		void onImageLoaded(ImageView view, String url);

		void onImageError(ImageView view, String url, Throwable error);
	}

	private static final int MAX_BITMAPS = 64;
	private static final ExecutorService FETCHERS = Executors.newFixedThreadPool(3);

	private final ContentHandler mBitmapHandler;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Map<ImageView, String> mBindings = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Map<String, Bitmap> mBitmaps = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > MAX_BITMAPS;
		}
	});

	/**
	 * Decodes each fetched stream itself.
	 */
	public ImageLoader() {
		this(null, null);
	}

	/**
	 * Gets each bitmap from bitmapHandler; the prefetch handler is kept by the library for prefetching,
	 * which the app does not use.
	 */
	public ImageLoader(ContentHandler bitmapHandler, ContentHandler prefetchHandler) {
		mBitmapHandler = bitmapHandler;
	}

	public void bind(ImageView view, String url, Callback callback) {
		bind(null, view, url, callback);
	}

	/**
	 * Once the image is fetched, the adapter is told its data changed, so that it binds the view
	 * again.
	 */
	public void bind(BaseAdapter adapter, ImageView view, String url) {
		bind(adapter, view, url, null);
	}

	private void bind(final BaseAdapter adapter, final ImageView view, final String url, final Callback callback) {
		mBindings.put(view, url);
		Bitmap cached = mBitmaps.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			if (callback != null) {
				callback.onImageLoaded(view, url);
			}
			return;
		}
		view.setImageDrawable(null);
		final URL address;
		try {
			address = new URL(url);
		} catch (IOException e) {
			if (callback != null) {
				callback.onImageError(view, url, e);
			}
			return;
		}
		FETCHERS.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				Throwable error = null;
				try {
					bitmap = fetch(address);
				} catch (Throwable t) {
					error = t;
				}
				final Bitmap result = bitmap;
				final Throwable failure = result == null && error == null ? new IOException("No image at " + url) : error;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							mBitmaps.put(url, result);
						}
						if (!url.equals(mBindings.get(view))) {
							return;
						}
						if (result != null) {
							view.setImageBitmap(result);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						if (callback != null) {
							if (result != null) {
								callback.onImageLoaded(view, url);
							} else {
								callback.onImageError(view, url, failure);
							}
						}
					}
				});
			}
		});
	}

	private Bitmap fetch(URL address) throws IOException {
		URLConnection connection = address.openConnection();
		if (mBitmapHandler != null) {
			return (Bitmap) mBitmapHandler.getContent(connection);
		}
		InputStream in = connection.getInputStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
