/*
 * Builds the contents of a map balloon for one business. The constructor inflates
 * suggestions_map_item into a LinearLayout and keeps references to its widgets. setData then fills
 * them from the item's Business each time the balloon is shown. The small business image loads
 * asynchronously through the shared ImageLoader, and a close button hides the content until the
 * next setData call.
 */
package com.ixlazo.alfred.activity.suggestions.overlays.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.suggestions.overlays.data.BusinessOverlayItem;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;
import com.ixlazo.alfred.view.CustomizableBalloonOverlayView;

public class BusinessOverlayView extends CustomizableBalloonOverlayView<BusinessOverlayItem> {
    public static final String TAG = BusinessOverlayView.class.getSimpleName();

    private Context mContext;
    private LinearLayout layout;
    private ImageLoader imageLoader;
    
    private TextView businessName;
    private TextView businessAddress;
    private TextView businessPercentLiked;
    private TextView businessDistance;
    private ImageView businessImgToUserScore;
    private TextView businessToUserScore;
    private ImageView businessExpense;
    private ProgressBar businessImgProgress;
    private ImageView businessImgSmall;
    
    /**
     * marginTop and marginLeft come from the overlay as half the marker's height and width.
     */
    public BusinessOverlayView(Context context, ImageLoader imageLoader, int marginTop, int marginLeft) {
        super(context);
        mContext = context;
        layout = new LinearLayout(mContext);
        layout.setVisibility(LinearLayout.VISIBLE);
        this.imageLoader = imageLoader;
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rl = inflater.inflate(R.layout.suggestions_map_item, layout);
        
        businessName = (TextView)rl.findViewById(R.id.business_name);
        businessAddress = (TextView)rl.findViewById(R.id.business_address);
        businessPercentLiked = (TextView)rl.findViewById(R.id.business_percent_liked);
        businessDistance = (TextView)rl.findViewById(R.id.business_distance);
        businessImgToUserScore = (ImageView)rl.findViewById(R.id.business_to_user_percent_fit_image);
        businessToUserScore = (TextView)rl.findViewById(R.id.business_to_user_percent_fit);
        businessExpense = (ImageView)rl.findViewById(R.id.business_expense);
        businessImgProgress = (ProgressBar)rl.findViewById(R.id.business_img_progress);
        businessImgSmall = (ImageView)rl.findViewById(R.id.business_img_small);
        
        // Closing hides only the inner layout, not this view, so setData can make it visible
        // again.
        ImageView closeBubble = (ImageView)rl.findViewById(R.id.close_bubble);
        closeBubble.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            layout.setVisibility(LinearLayout.GONE);
          }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.NO_GRAVITY;
        // marginTop is used as the bottom padding and marginLeft as the left padding; top and
        // right keep the layout's own values.
        layout.setPadding(marginLeft, layout.getPaddingTop(), layout.getPaddingRight(), marginTop);
        
        addView(layout, params);
    }
    
    @Override
	public void setData(BusinessOverlayItem item) {
      // Undoes an earlier tap on the close button, since the same view is reused for other items.
      layout.setVisibility(LinearLayout.VISIBLE);
      Business business = item.mBusiness;

      // Each widget is checked because findViewById returns null when the inflated layout lacks
      // that id.
      if (businessName != null) {
          businessName.setText(business.name);              
      }

      if (businessAddress != null) {
          businessAddress.setText(business.address.address1);              
      }

      if (businessPercentLiked != null) {
          businessPercentLiked.setText(business.liked_votes);              
      }

      if (businessDistance != null) {
          businessDistance.setText(business.distance);
      }
      
      if (businessImgToUserScore != null){
        businessImgToUserScore.setImageResource(AlfredUtils.convertScoreLight(business.score));
      }

      if (businessToUserScore != null) {
          // The score is shown as a percentage, for example 72 becomes "72%".
          businessToUserScore.setText(business.score + "%");              
      }

      if (businessExpense != null) {
        businessExpense.setImageResource(AlfredUtils.convertPriceWithBackground(business.price));
      }

      if (businessImgSmall != null) {
        // Spaces in the URL are percent-encoded before loading, so "a b.jpg" becomes "a%20b.jpg".
        imageLoader.bind(businessImgSmall, business.image_small.replace(" ", "%20"), new ImageLoader.Callback() {
					
					@Override
					public void onImageLoaded(ImageView imageView, String url) {
            // The progress bar is hidden only on success; on error it stays visible.
            businessImgProgress.setVisibility(ProgressBar.INVISIBLE);
					}
					
					@Override
					public void onImageError(ImageView imageView, String url, Throwable error) {
            // Load failures are only logged.
            Log.d(TAG, error.getMessage());
					}
				});              
      }
    }
}
