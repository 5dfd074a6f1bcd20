/*
 * Shows a grid of image-search thumbnails. The constructor pulls the result array out of the
 * search response, and each getView call creates or reuses an ImageView and asks the image loader
 * to fill it from that result's thumbnail URL.
 */
package com.ixlazo.alfred.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.android.imageloader.ImageLoader;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.comms.data.thirdparty.BingImageResponse;
import com.ixlazo.alfred.data.thirdparty.BingResults;
import com.ixlazo.alfred.utils.AlfredUtils;

public class BusinessPhotoAdapter extends BaseAdapter {

    private static final String TAG = BusinessPhotoAdapter.class.getSimpleName();

    private Context mContext;
    private BingResults[] results;

    private ImageLoader imageLoader;

    public BusinessPhotoAdapter(Context context, BingImageResponse bir) {
        this.mContext = context;
        // The response and each nested field down to Results must be non-null, and getCount later
        // reads this array's length.
        this.results = bir.SearchResponse.Image.Results;

        // Create the image loader
        imageLoader = new ImageLoader();
    }

    @Override
    public int getCount() {
        return results.length;
    }

    @Override
    public Object getItem(int position) {
        return results[position].Thumbnail.Url;
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(mContext);
            // New cells are a fixed 80 dp square with a white border, and FIT_XY stretches each
            // thumbnail to fill it whatever its aspect ratio.
            imageView.setLayoutParams(new AbsListView.LayoutParams(AlfredUtils.convertDpToPx(80), AlfredUtils.convertDpToPx(80)));
            imageView.setBackgroundResource(R.drawable.white_border);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            imageView = (ImageView) convertView;
        }
        imageLoader.bind(this, imageView, results[position].Thumbnail.Url);

        return imageView;
    }
}
