/*
 * Pre-populates the same disk cache as BitmapHandler. For a URL not yet cached under the app cache
 * directory, it downloads the bytes to the path from ImageLoadingUtils.getFileLocation and returns
 * the decoded Bitmap. When the file already exists, nothing is fetched or decoded and null is
 * returned, so null here means a cache hit rather than a failure.
 */
package com.ixlazo.imageloading.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ixlazo.imageloading.util.ImageLoadingUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;

public class PrefetchHandler extends ContentHandler{
	
	private static final String TAG = BitmapHandler.class.getSimpleName();

    private Context mContext;
    private File mCacheDir;

    public PrefetchHandler(Context context) {
        Log.d(TAG, "Created.");
        mContext = context;
        mCacheDir = mContext.getCacheDir();
    }
    
    @Override
    public Object getContent(URLConnection uConn) throws IOException {
	    String url = uConn.getURL().toExternalForm();
	    Log.d(TAG, "URL: " + url);
	    String fileLocation = ImageLoadingUtils.getFileLocation(mCacheDir, url);
	    Log.d(TAG, "File Location: " + fileLocation);
	    File toWrite = new File(fileLocation);
	    if(!toWrite.exists()) {
	    	Log.d(TAG, "Downloading image...");
	    	Bitmap bmp = null;
	    	uConn.setUseCaches(true);
	        uConn.connect();
	        InputStream is = uConn.getInputStream();

	        BufferedInputStream inputStream = new BufferedInputStream(is, 8192);
	        // The parent of the exact lookup path is created, so the file lands where a later
	        // getFileLocation check for the same URL will find it.
	        File parent = toWrite.getParentFile();
	        if (parent != null) {
	            parent.mkdirs();
	        }

	        ImageLoadingUtils.save(inputStream, toWrite);

	        bmp = BitmapFactory.decodeFile(toWrite.getAbsolutePath());
	        is.close();
	        return bmp;
	    } else {
	    	Log.d(TAG, "Cache Hit.");
	    }
	    // Reached only on a cache hit.
	    return null;
    }

}
