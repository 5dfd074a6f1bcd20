/*
 * Serves as a java.net content handler that turns an image URL connection into a Bitmap, using the
 * app's cache directory as a disk cache. getContent maps the URL to a cache path and decodes the
 * file there if it exists; otherwise bitmap() downloads the stream into a folder tree under the
 * cache and decodes the saved copy. An OutOfMemoryError during either path yields null instead of
 * propagating.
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
import java.util.List;

public class BitmapHandler extends ContentHandler {

    private static final String TAG = BitmapHandler.class.getSimpleName();

    private Context mContext;
    private File mCacheDir;

    public BitmapHandler(Context context) {
        Log.d(TAG, "Created.");
        mContext = context;
        // The cache root is fixed at construction; every lookup and download below resolves paths
        // under it.
        mCacheDir = mContext.getCacheDir();
    }
    
    @Override
    public Object getContent(URLConnection uConn) throws IOException {

        String url = uConn.getURL().toExternalForm();
        Log.d(TAG, "Getting: " + url);
        File curFile = new File(ImageLoadingUtils.getFileLocation(mCacheDir, url));
        Bitmap bitmap = null;
        try {
            // A file that exists is decoded as is; a download only gives it its name once whole.
            if (curFile.exists()) {
                Log.d(TAG, "Cache Hit");
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A 16 KB scratch buffer for the decoder; inPurgeable lets the pixel memory be
                // reclaimed and rebuilt from the file, and inInputShareable false makes the
                // decoder keep its own copy of the input.
                options.inTempStorage = new byte[16 * 1024];
                options.inPurgeable = true;
                options.inInputShareable = false;
                bitmap = BitmapFactory.decodeFile(curFile.getAbsolutePath(), options);
            } else { // No File, need to download bitmap;
                Log.d(TAG, "Need to Download image");
                bitmap = bitmap(uConn);
            }
        } catch (OutOfMemoryError e) {
            // The error is swallowed here, so callers must handle a null return on memory
            // pressure.
            e.printStackTrace();
        }
        return bitmap;
    }
    
    private Bitmap bitmap(java.net.URLConnection connection) throws IOException {
        connection.setUseCaches(true);
        connection.connect();
        InputStream is = connection.getInputStream();

        BufferedInputStream inputStream = new BufferedInputStream(is, 8192);
        List<String> segments = ImageLoadingUtils.getSegments(connection.getURL()
                .toExternalForm());
        // The folder path is built from the URL's segments by ImageLoadingUtils, and the file name
        // is the last segment, so a URL ending in c.png is saved as c.png inside that tree.
        File dirs = new File(ImageLoadingUtils.getFolderStructure(mCacheDir, segments), "");
        dirs.mkdirs();
        File toWrite = new File(dirs, segments.get(segments.size() - 1));

        ImageLoadingUtils.save(inputStream, toWrite);

        // Decodes from the saved file rather than the network stream; decodeFile returns null if
        // the bytes are not a decodable image.
        Bitmap bmp = BitmapFactory.decodeFile(toWrite.getAbsolutePath());
        is.close();
        return bmp;
    }
    

}
