package com.ixlazo.alfred.activity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;
import com.ixlazo.imageloading.data.BitmapHandler;
import com.ixlazo.imageloading.data.PrefetchHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base adapter for business rows; one layout may omit any view, so every holder field is checked
 * for null before use. Subclasses add listeners and extra binding in extraWork.
 */
public abstract class BusinessListAdapter extends ArrayAdapter<Business>{

    private static final String TAG = BusinessListAdapter.class.getSimpleName();

    private Context mContext;
    private int idToInflate;
    private LayoutInflater mInflater;

    private ImageLoader imageLoader;
    /**
     * Keys are image URLs whose bind callback has fired; it only decides whether the progress bar
     * starts hidden. It is never cleared, so it grows with every distinct URL shown.
     */
    final Map<String, Boolean> imagesDled = new HashMap<String, Boolean>();

    public BusinessListAdapter(Context context, int resource, Business[] arr) {
        // Copied out of the fixed-size Arrays.asList, so that add, remove, clear and clearAndAll work.
        this(context, resource, new ArrayList<Business>(Arrays.asList(arr)));
    }

    public BusinessListAdapter(Context context, int resourceId, List<Business> arr) {
        super(context, resourceId, arr);
        this.mContext = context;
        this.idToInflate = resourceId;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Create the image loader
        imageLoader = new ImageLoader(new BitmapHandler(context), new PrefetchHandler(context));

        // Runs after super() so getCount and getItem already see the passed items; the Business
        // objects are changed in place.
        init();
    }

    /**
     * Rewrites each item's image URLs (spaces to %20) and shortens one fixed recommendation
     * phrase; repeating it is harmless because the results contain no spaces and the shortened
     * phrase no longer matches.
     */
    private void init() {
        // Replace spaces in the URL's
        for(int i = 0; i < getCount(); i++) {
            Business item = getItem(i);
            if (item.image_small != null) item.image_small = item.image_small.replace(" ", "%20");
            if (item.image != null) item.image = item.image.replace(" ", "%20");

            // Shorten the surprise recommendation text
            if (item.why_recommended != null && item.why_recommended.equalsIgnoreCase("Because I thought you might like a surprise.")) {
                item.why_recommended = "Because you might like a surprise.";
            }
        }
    }

    public int getPriceId(String price) {
        return AlfredUtils.convertPriceWithBackground(price);
    }

    public int getScoreId(int score) {
        return AlfredUtils.convertScoreDark(score);
    }

    public int getIntentImg(String id) {
        return AlfredUtils.convertIntentIdToImage(id);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // URLs are re-encoded here too, covering items that reached the list without passing
        // through init.
        final Business business = getItem(position);

        // Replace spaces in the URL's
        if (business.image_small != null) business.image_small = business.image_small.replace(" ", "%20");
        if (business.image != null) business.image = business.image.replace(" ", "%20");

        // Avoid creating a new view if we don't have to!
        ViewHolder holder;
        // Only a recycled view that carries a tag is reused; the second test inside the brackets
        // is always true once convertView is non-null.
        if (convertView != null && (convertView == null || convertView.getTag() != null)) {
            Log.d(TAG, "Reusing Convert View");
            holder = (ViewHolder) convertView.getTag();
        } else {
            Log.d(TAG, "Creating new Convert View");
            // Inflated without a parent, so layout params from the row root are not applied by the
            // list.
            convertView = mInflater.inflate(idToInflate, null);
            holder = new ViewHolder();
            holder.becauseYouLikedTV = (TextView) convertView.findViewById(R.id.callouttext);
            // Layouts use one of two ids for the callout text; the first one found wins.
            if (holder.becauseYouLikedTV == null) holder.becauseYouLikedTV = (TextView) convertView.findViewById(R.id.business_bc_you_like);
            holder.businessImgProgress = (ProgressBar) convertView.findViewById(R.id.business_img_progress);
            holder.businessImgSmall = (ImageView) convertView.findViewById(R.id.business_img_small);
            holder.businessImgLarge = (ImageView) convertView.findViewById(R.id.business_img_large);
            holder.businessName = (TextView) convertView.findViewById(R.id.business_name);
            holder.businessAddress = (TextView) convertView.findViewById(R.id.business_address);
            holder.businessPercentLiked = (TextView) convertView.findViewById(R.id.business_percent_liked);
            holder.businessDistance = (TextView) convertView.findViewById(R.id.business_distance);
            holder.businessImgToUserScore = (ImageView) convertView.findViewById(R.id.business_to_user_percent_fit_image);
            holder.businessToUserScore = (TextView) convertView.findViewById(R.id.business_to_user_percent_fit);
            if (holder.businessToUserScore != null) holder.businessToUserScore.setTypeface(Typeface.DEFAULT_BOLD);
            holder.businessExpense = (ImageView) convertView.findViewById(R.id.business_expense);
            holder.businessThumbsUp = (ImageView) convertView.findViewById(R.id.business_thumbs_up);
            holder.businessThumbsDown = (ImageView) convertView.findViewById(R.id.business_thumbs_down);
            holder.businessCategory = (TextView) convertView.findViewById(R.id.business_category);
            holder.businessTodaysHours = (TextView) convertView.findViewById(R.id.business_hours);
            holder.businessMoreHours = (TextView) convertView.findViewById(R.id.business_hours_more);
            holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
            holder.businessIntentImg = (ImageView) convertView.findViewById(R.id.business_intent_img);
            holder.businessLiked = (ImageView) convertView.findViewById(R.id.business_liked);
            holder.businessBookmarked = (ImageView) convertView.findViewById(R.id.business_bookmarked);
            holder.businessOpenClosed = (TextView) convertView.findViewById(R.id.business_open_closed);
            convertView.setTag(holder);
        }

        // Callout text -- This is a "because you like" or "because you visited" or "because you bookmarked" or "its random"
        if (holder.becauseYouLikedTV != null) holder.becauseYouLikedTV.setText(business.why_recommended);

        // Load the Small Image
        if (holder.businessImgSmall != null) {
            // Make sure we reset the progress bar every time...
            if (imagesDled.containsKey(business.image_small)) {  // Cache contains image already
                // Assumes any layout with a small image also has the progress bar; without it this
                // line throws.
                holder.businessImgProgress.setVisibility(View.GONE);
            } else {  // Image isn't cached...
                holder.businessImgProgress.setVisibility(View.VISIBLE);
            }
            // Final copy so the anonymous callback can reach the holder; on a recycled row it may
            // hide the bar for a newer item.
            final ViewHolder holderRef = holder;
            imageLoader.bind(holder.businessImgSmall, business.image_small, new ImageLoader.Callback() {
                @Override public void onImageLoaded(ImageView imageView, String url) {
                    // Hide the progress bar after download
                    holderRef.businessImgProgress.setVisibility(View.INVISIBLE);
                    // Cache it
                    imagesDled.put(business.image_small, true);

                    // Nullify the drawable's callback
                    imageView.getDrawable().setCallback(null);
                }

                // This callback isn't being implemented for now
                @Override public void onImageError(ImageView imageView, String url, Throwable error) { }
            });
        }

        // Same as above but for large image
        if (holder.businessImgLarge != null) {
            // Make sure we reset the progress bar every time...
            if (imagesDled.containsKey(business.image)) {  // Cache contains image already
                // The large image uses the same progress bar, so when both images exist the later
                // check decides its starting state.
                holder.businessImgProgress.setVisibility(View.GONE);
            } else {  // Image isn't cached...
                holder.businessImgProgress.setVisibility(View.VISIBLE);
            }
            final ViewHolder holderRef = holder;
            imageLoader.bind(holder.businessImgLarge, business.image, new ImageLoader.Callback() {
                @Override public void onImageLoaded(ImageView imageView, String url) {
                    // Hide the progress bar after download
                    holderRef.businessImgProgress.setVisibility(View.INVISIBLE);
                    // Cache it
                    imagesDled.put(business.image, true);

                    // Nullify the drawable's callback
                    imageView.getDrawable().setCallback(null);
                }

                // This callback isn't being implemented for now
                @Override public void onImageError(ImageView imageView, String url, Throwable throwable) { }
            });
        }

        // Business Name
        if (holder.businessName != null) holder.businessName.setText(business.name);

        // Business Address
        if (holder.businessAddress != null) holder.businessAddress.setText(business.address.address1);

        // Percent of people who liked business
        if (holder.businessPercentLiked != null) holder.businessPercentLiked.setText(business.liked_votes);

        // Distance from user
        if (holder.businessDistance != null) holder.businessDistance.setText(business.distance);

        // Business category <- This is the "casual" text below the business's name
        if (holder.businessCategory != null) holder.businessCategory.setText(business.category);

        // Intent image
        if (holder.businessIntentImg != null) {
            if (business.intent != null) {
                holder.businessIntentImg.setImageResource(getIntentImg(business.intent.id));
                // a recycled row may have hidden it for a business without an intent
                holder.businessIntentImg.setVisibility(View.VISIBLE);
            } else {
                holder.businessIntentImg.setVisibility(View.GONE);
            }
        }

        // And with color image '100%'
        if (holder.businessImgToUserScore != null) holder.businessImgToUserScore.setImageResource(getScoreId(business.score));

        // Score text image '100%'
        if (holder.businessToUserScore != null) holder.businessToUserScore.setText(business.score+"%");

        // Expense image
        if (holder.businessExpense != null) holder.businessExpense.setImageResource(getPriceId(business.price));

        // Today's hours text
        if (holder.businessTodaysHours != null) holder.businessTodaysHours.setText(business.current_hours);

        // Hours box that pops when "more hours" button is clicked
        if (holder.businessMoreHours != null) {
            // A new listener replaces the one from the row's previous business on every bind.
            holder.businessMoreHours.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mContext must be an activity context for the dialog window to show.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Hours for "+business.name);
                    builder.setMessage(business.open_hours);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                }
            });
        }

        // TextView that displays if the business is open or closed
        if (holder.businessOpenClosed != null) {
            if (business.open_label != null && business.open_label.length() > 0) {
                holder.businessOpenClosed.setText(business.open_label);
                holder.businessOpenClosed.setVisibility(View.VISIBLE);
            } else {
                holder.businessOpenClosed.setVisibility(View.GONE);
            }
        }

        // "Liked" thumbs up image
        if (holder.businessLiked != null) {
            // item_state must be non-null when the layout has the liked view.
            if (business.item_state.equals(Business.ITEM_STATE.like)) {
                holder.businessLiked.setVisibility(View.VISIBLE);
            } else {
                holder.businessLiked.setVisibility(View.GONE);
            }
        }

        // Call any extra work that we need to be done through implicit implementation
        extraWork(convertView, holder, business);

        return convertView;
    }

    /**
     * Do any extra work that we need done to the view holder here
     *  Listeners should be put in here
     * @param convertView
     * @param holder
     * @param business
     */
    public abstract void extraWork(View convertView, ViewHolder holder, Business business);

    /**
     * Replaces all items and runs init again through notifyDataSetChanged; each add notifies on
     * its own too, unless notify-on-change is off.
     */
    public void clearAndAll(List<Business> c) {
        super.clear();
        for (Business business : c) {
            super.add(business);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Re-applied on every change so newly added items get the URL and text rewrites.
        init();
    }

    public static class ViewHolder {
        public ImageView businessImgLarge;
        public ImageView businessImgSmall;
        public ImageView businessExpense;
        public ImageView businessThumbsUp;
        public ImageView businessThumbsDown;
        public ProgressBar businessImgProgress;
        public TextView businessName;
        public TextView businessAddress;
        public TextView becauseYouLikedTV;
        public TextView businessPercentLiked;
        public TextView businessDistance;
        public ImageView businessImgToUserScore;
        public TextView businessToUserScore;
        public TextView businessCategory;
        public TextView businessTodaysHours;
        public TextView businessMoreHours;
        public ImageView arrow;
        public ImageView businessIntentImg;
        public ImageView businessLiked;
        public ImageView businessBookmarked;
        public TextView businessOpenClosed;
    }
}
