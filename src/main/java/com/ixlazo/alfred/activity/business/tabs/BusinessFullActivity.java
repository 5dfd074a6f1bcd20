/*
 * Shows the full details of one business as a tab inside a BusinessTabActivity. On creation it
 * registers with the parent as a data consumer, takes the parent's current business and binds its
 * views; it fills them only if a business is already there. setupLayout loads the large image and
 * the review sources in background tasks, and builds the good and bad tables, whose rows from the
 * sixth on stay hidden until an expand button is tapped. When the parent pushes a new business
 * through onDataChanged, the progress view is shown and the whole layout is rebuilt. onDestroy
 * undoes the registration and recycles the shown image's bitmap.
 */
package com.ixlazo.alfred.activity.business.tabs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableLayout.LayoutParams;
import android.widget.TableRow;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.business.BusinessTabActivity;
import com.ixlazo.alfred.activity.view.impl.MessageDialog;
import com.ixlazo.alfred.activity.view.impl.ThinkingAnimator;
import com.ixlazo.alfred.comms.AsyncServerComms;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.impl.ReviewResponse;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.data.Source;
import com.ixlazo.alfred.data.utils.TabDataConsumer;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;
import com.ixlazo.imageloading.data.BitmapHandler;

import java.net.URI;

public class BusinessFullActivity extends Activity implements
		TabDataConsumer<Business> {

	private static final String TAG = BusinessFullActivity.class
			.getSimpleName();

	private AlfredApp mAppState;
	private Business mBusiness;
	private LayoutInflater mInflater;
	private BusinessTabActivity mParentActivity;
	/**
	 * Toggles between a progress view and the content. onDataChanged calls showProgressBar before
	 * a rebuild, and setupLayout ends with showContent.
	 */
	private ThinkingAnimator switcher;
	public ScrollView scrollView;

	/**
	 * Created in onCreate and shared by the large-image task and the review-logo downloads, both
	 * of which call it from background threads.
	 */
	public BitmapHandler bitmapHandler;

	public View businessUserScoreWrapper;
	public TextView businessBcYouLike;
	public ImageView businessBearing;

	public ImageView businessImgLarge;
	public ProgressBar businessImgProgress;
	public TextView businessName;
	public TextView businessAddress;
	public TextView businessAddressLineTwo;
	public TextView businessPercentLiked;
	public TextView businessCategory;
	public TextView businessDistance;
	public ImageView businessImgToUserScore;
	public TextView businessToUserScore;
	public ImageView businessExpense;
	public ImageView businessThumbsUp;
	public ImageView businessThumbsDown;
	public TableLayout businessGoodTable;
	public TableLayout businessBadTable;
	public TableLayout businessReviewsTable;
	public TextView businessTodaysHours;
	public TextView businessMoreHours;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.business_full_view);

		mAppState = (AlfredApp) getApplication();

		bitmapHandler = new BitmapHandler(this);
		// This activity must be embedded in a BusinessTabActivity. Without a parent of that type,
		// the cast or the registration on the next line fails.
		mParentActivity = (BusinessTabActivity) getParent();
		mParentActivity.registerOnTabDataChanged(this);
		// The parent may not have loaded a business yet. In that case the views stay unfilled
		// until onDataChanged delivers one.
		mBusiness = mParentActivity.data;
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		switcher = (ThinkingAnimator) findViewById(R.id.switcher);
		businessImgProgress = (ProgressBar) findViewById(R.id.business_img_progress);
		businessImgLarge = (ImageView) findViewById(R.id.business_img_large);
		businessName = (TextView) findViewById(R.id.business_name);
		businessAddress = (TextView) findViewById(R.id.business_address);
		businessAddressLineTwo = ((TextView) findViewById(R.id.business_address_line_2));
		businessPercentLiked = (TextView) findViewById(R.id.business_percent_liked);
		businessCategory = (TextView) findViewById(R.id.business_category);
		businessDistance = (TextView) findViewById(R.id.business_distance);
		businessImgToUserScore = (ImageView) findViewById(R.id.business_to_user_percent_fit_image);
		businessToUserScore = (TextView) findViewById(R.id.business_to_user_percent_fit);
		businessExpense = (ImageView) findViewById(R.id.business_expense);
		businessThumbsUp = (ImageView) findViewById(R.id.business_thumbs_up);
		businessThumbsDown = (ImageView) findViewById(R.id.business_thumbs_down);
		businessGoodTable = (TableLayout) findViewById(R.id.table_good);
		businessBadTable = (TableLayout) findViewById(R.id.table_bad);
		businessReviewsTable = (TableLayout) findViewById(R.id.table_more_on_web);
		businessTodaysHours = (TextView) findViewById(R.id.business_hours);
		businessMoreHours = (TextView) findViewById(R.id.business_hours_more);
		scrollView = (ScrollView) findViewById(R.id.scroll_view_for_business_full);
		businessUserScoreWrapper = findViewById(R.id.score_in_alfred_id);
		businessBcYouLike = (TextView) findViewById(R.id.business_bc_you_like);
		businessBearing = (ImageView) findViewById(R.id.business_bearing);

		if (mBusiness != null) {
			setupLayout();
		}
	}

	private void setupLayout() {
		// Each rebuild for a new business starts scrolled to the top rather than keeping the
		// previous place's scroll position.
		scrollView.fullScroll(ScrollView.FOCUS_UP);

		// Downloads mBusiness.image off the UI thread. Any exception, such as a malformed or null
		// URI or a network failure, is caught and yields a null bitmap.
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				businessImgProgress.setVisibility(View.VISIBLE);
				businessImgLarge.setVisibility(View.INVISIBLE);
			}

			@Override
			protected Bitmap doInBackground(Void... arg0) {
				Bitmap content = null;
				try {
					content = (Bitmap) bitmapHandler.getContent(new URI(
							mBusiness.image).toURL().openConnection());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return content;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// On a null result the views keep their onPreExecute state: the progress bar stays
				// visible and the image stays invisible.
				if (result != null) {
					businessImgProgress.setVisibility(View.GONE);
					businessImgLarge.setImageBitmap(result);
					businessImgLarge.setVisibility(View.VISIBLE);
				}
			};
		}.execute();

		businessName.setText(mBusiness.name);

		// Both address lines forward taps to whatever click handler the view with id directions
		// has, so tapping the address acts like tapping that view.
		OnClickListener directionsListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.directions).performClick();
				FlurryAgent.logEvent("businessdetails_tap_address");
			}
		};
		businessAddress.setText(mBusiness.address.address1);
		businessAddress.setOnClickListener(directionsListener);
		businessAddressLineTwo.setText(mBusiness.address.city + ", "
				+ mBusiness.address.state);
		businessAddressLineTwo.setOnClickListener(directionsListener);

		businessPercentLiked.setText(mBusiness.liked_votes);
		businessCategory.setText(mBusiness.category);
		businessDistance.setText(mBusiness.distance);
		// A score of zero or below counts as "no score": the score image and text are hidden and
		// the explanation dialog is not wired up. A place with a score shows them again.
		if (mBusiness.score > 0) {
			businessImgToUserScore.setVisibility(View.VISIBLE);
			businessToUserScore.setVisibility(View.VISIBLE);
			businessImgToUserScore.setImageResource(AlfredUtils
					.convertScoreLight(mBusiness.score));

			// A score of 73 shows as "73%", next to the light image that
			// AlfredUtils.convertScoreLight picks for that score.
			businessToUserScore.setText(mBusiness.score + "%");
			businessToUserScore.setTypeface(Typeface.DEFAULT_BOLD);
			businessUserScoreWrapper.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					FlurryAgent
							.logEvent("businessdetails_tap_score");
					new MessageDialog(
							BusinessFullActivity.this,
							"I think there is a "
									+ mBusiness.score
									+ "% chance you will like this place, based on what you have taught me so far.") {

						@Override
						public void onPositiveClicked(DialogInterface dialog) {

						}
					}.show();
				}
			});

		} else {
			businessImgToUserScore.setVisibility(View.INVISIBLE);
			businessToUserScore.setVisibility(View.INVISIBLE);
		}
		businessExpense.setImageResource(AlfredUtils
				.convertPriceWithBackground(mBusiness.price));

		businessTodaysHours.setText(mBusiness.current_hours);
		businessMoreHours.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent
						.logEvent("businessdetails_tap_hours");
				// The dialog prefers open_hours and falls back to hours when open_hours is null or
				// empty. For example, an open_hours of "" shows the hours text instead.
				new MessageDialog(
						BusinessFullActivity.this,
						mBusiness.open_hours != null
								&& mBusiness.open_hours.length() > 0 ? mBusiness.open_hours
								: mBusiness.hours) {

					@Override
					public void onPositiveClicked(DialogInterface dialog) {

					}
				}.show();
			}
		});

		AlfredUtils.setupVoteButtons(mParentActivity.alfred, businessThumbsUp,
				businessThumbsDown, mBusiness);

		TextView businessNumbComments = (TextView) findViewById(R.id.business_num_comments);
		if (mBusiness.reviews_count == 0) {
			businessNumbComments.setVisibility(View.GONE);
		} else {
			businessNumbComments.setVisibility(View.VISIBLE);
			businessNumbComments.setText(Html
					.fromHtml("I've read <font color=\"#009Cff\">"
							+ mBusiness.reviews_count
							+ "</font> comments for you, and found out: "));
		}

		businessGoodTable = (TableLayout) findViewById(R.id.table_good);
		// what_is_good must not be null. An empty array hides the whole "what's good" section,
		// including its expand button inside the wrapper.
		if (mBusiness.what_is_good.length > 0) {
			findViewById(R.id.whats_good_wrapper).setVisibility(View.VISIBLE);
			setupGoodTable();
			setupGoodExpandButton();
		} else {
			findViewById(R.id.whats_good_wrapper).setVisibility(View.GONE);
		}

		businessBadTable = (TableLayout) findViewById(R.id.table_bad);
		if (mBusiness.what_is_bad.length > 0) {
			findViewById(R.id.whats_bad_wrapper).setVisibility(View.VISIBLE);
			setupBadTable();
			setupBadExpandButton();
		} else {
			findViewById(R.id.whats_bad_wrapper).setVisibility(View.GONE);
		}

		businessBcYouLike.setText(mBusiness.why_recommended);
		// Points the arrow from the app's last known location toward the business's location.
		AlfredUtils.setBearingArrow(businessBearing,
				mAppState.getLastKnownLocation(), mBusiness.location);

		// Starts the asynchronous review lookup only after the rest of the page is filled, so the
		// reviews section appears later, or never.
		setupReviewsTable();

		AlfredUtils.createQuickActions(this,
				mAppState.getLastKnownLocation(), mBusiness, scrollView);
		// The content is shown now, before the image and reviews arrive; their own views show
		// progress or stay hidden until then.
		switcher.showContent();

	}

	/**
	 * Each entry is split at its first '%': the text before it is the number and the text after it
	 * is the name. For example, "85%Great food" gives "85" and "Great food". An entry with no '%'
	 * makes indexOf return -1, and substring(0, -1) then throws.
	 */
	private void setupGoodTable() {
		// Clears the rows of a previous business so that a rebuild replaces them instead of
		// appending.
		businessGoodTable.removeAllViews();

		for (int i = 0; i < mBusiness.what_is_good.length; i++) {
			String goodStr = mBusiness.what_is_good[i];
			TableRow tr = new TableRow(this);

			View insideRow = mInflater.inflate(R.layout.whats_good_line_item,
					null);
			TextView goodName = ((TextView) insideRow
					.findViewById(R.id.liked_item_name));
			goodName.setTypeface(Typeface.DEFAULT_BOLD);
			int percentLoc = goodStr.indexOf("%");
			goodName.setText(goodStr.substring(percentLoc + 1,
					goodStr.length()));
			TextView goodNum = (TextView) insideRow
					.findViewById(R.id.liked_item_num);
			goodNum.setText(goodStr.substring(0, percentLoc));

			tr.addView(insideRow);
			// Indexes 5 and up are hidden. With 8 entries, rows 0–4 show and rows 5–7 stay gone
			// until the expand button reveals them.
			if (i > 4) {
				tr.setVisibility(View.GONE);
			}

			businessGoodTable.addView(tr, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private void setupGoodExpandButton() {
		// The button is shown only when there are more than five entries, as rows from the sixth
		// on are hidden. The table built just before it holds the rows that the button reveals.
		if (mBusiness.what_is_good.length > 5) {
			final Button expandGoodButton = (Button) this
					.findViewById(R.id.good_more);
			expandGoodButton.setVisibility(View.VISIBLE);
			expandGoodButton.setTypeface(AlfredUtils.FONT_CHUNK);
			expandGoodButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					FlurryAgent
							.logEvent("businessdetails_tap_expand_whatsgood");
					// onClick already runs on the UI thread, so runOnUiThread runs this at once.
					// The table is expanded and then the button hides itself, so it works only
					// once per build.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							expandGoodTable();
							expandGoodButton.setVisibility(View.GONE);
						}
					});
				}
			});
		} else {
			// a reload to a place with five or fewer does not keep the last place's button
			findViewById(R.id.good_more).setVisibility(View.GONE);
		}
	}

	/**
	 * Reveals every row hidden by setupGoodTable. Rows that are already visible are left as they
	 * are.
	 */
	private void expandGoodTable() {
		for (int i = 0; i < businessGoodTable.getChildCount(); i++) {
			View view = businessGoodTable.getChildAt(i);
			if (view.getVisibility() == View.GONE) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Same layout and '%' split as setupGoodTable, with the same requirement that each entry holds
	 * a '%'. Here the name is not set in bold.
	 */
	private void setupBadTable() {
		businessBadTable.removeAllViews();

		for (int i = 0; i < mBusiness.what_is_bad.length; i++) {
			String badStr = mBusiness.what_is_bad[i];
			TableRow tr = new TableRow(this);

			View insideRow = mInflater.inflate(R.layout.whats_bad_line_item,
					null);
			TextView badName = ((TextView) insideRow
					.findViewById(R.id.disliked_item_name));

			int percentLoc = badStr.indexOf("%");
			badName.setText(badStr.substring(percentLoc + 1, badStr.length()));
			TextView badNum = (TextView) insideRow
					.findViewById(R.id.disliked_item_num);
			badNum.setText(badStr.substring(0, percentLoc));

			tr.addView(insideRow);
			if (i > 4) {
				tr.setVisibility(View.GONE);
			}

			businessBadTable.addView(tr, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Sets every row visible without checking. The result is the same as expandGoodTable, because
	 * the only hidden rows are the ones setupBadTable hid.
	 */
	private void expandBadTable() {
		for (int i = 0; i < businessBadTable.getChildCount(); i++) {
			businessBadTable.getChildAt(i).setVisibility(View.VISIBLE);
		}
	}

	private void setupBadExpandButton() {
		if (mBusiness.what_is_bad.length > 5) {
			final Button expandBadButton = (Button) this
					.findViewById(R.id.bad_more);
			expandBadButton.setVisibility(View.VISIBLE);
			expandBadButton.setTypeface(AlfredUtils.FONT_CHUNK);
			expandBadButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					FlurryAgent
							.logEvent("businessdetails_tap_expand_whatsbad");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							expandBadTable();
							expandBadButton.setVisibility(View.GONE);
						}
					});
				}
			});
		} else {
			// a reload to a place with five or fewer does not keep the last place's button
			findViewById(R.id.bad_more).setVisibility(View.GONE);
		}
	}

	/**
	 * Clears old review rows and keeps the reviews section hidden unless the background lookup
	 * adds at least one row.
	 */
	private void setupReviewsTable() {
		Log.d(TAG, "Starting Reviews Lookup");
		businessReviewsTable.removeAllViews();

		final View reviewsWrapper = this.findViewById(R.id.reviews_wrapper);

		new AsyncServerComms<Void, Void, ReviewResponse>(this, false) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				reviewsWrapper.setVisibility(View.GONE);
			}

			@Override
			protected ReviewResponse doInBackground(Void... params) {
				try {
					// Fetches review sources for this business's itemid and the last known
					// location, and parses the JSON into a ReviewResponse. Any failure in fetching
					// or parsing returns null.
					String json = HTTPGet.review(mAppState
							.getLastKnownLocation(), mBusiness.itemid);
					ReviewResponse result = AlfredUtils.convertJSONToObject(
							json, ReviewResponse.class);
					// Each source's logo is downloaded here, off the UI thread. A failed download
					// only leaves logoImg null, and its row then shows without a logo.
					for (Source source : result.sources) {
						try {
							source.logoImg = (Bitmap) bitmapHandler
									.getContent(new URI(source.logo).toURL()
											.openConnection());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return result;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			public void onSuccess(ReviewResponse result) {
				Log.d(TAG, "Result size: " + result.sources.size());
				// With no sources the method returns early, and the wrapper stays hidden from
				// onPreExecute.
				if (result.sources == null || result.sources.isEmpty()) {
					return;
				}

				for (final Source source : result.sources) {
					// Sources with a null or empty name get no row.
					if (source.source != null && source.source.length() > 0) {
						TableRow tr = new TableRow(BusinessFullActivity.this);
						tr.setBackgroundResource(android.R.drawable.list_selector_background);

						View insideRow = mInflater.inflate(
								R.layout.more_on_web_item, null);
						TextView sourceName = ((TextView) insideRow
								.findViewById(R.id.source_name));
						sourceName.setText("More info from " + source.source);

						if (source.logoImg != null) {
							ImageView sourceLogo = (ImageView) insideRow
									.findViewById(R.id.source_logo);
							sourceLogo.setImageBitmap(source.logoImg);
						}

						tr.addView(insideRow);

						tr.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								FlurryAgent
										.logEvent(
												"businessdetails_tap_review",
												AlfredUtils
														.createSingleMapFlurry(
																"review_source",
																source.source));
								// Opens the source's url with whatever app handles ACTION_VIEW for
								// it.
								startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse(source.url)));
							}
						});

						businessReviewsTable.addView(tr, new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
					}
				}

				// The section appears only if a row was actually added. For example, three sources
				// that all have empty names leave it hidden.
				if (businessReviewsTable.getChildCount() > 0) {
					reviewsWrapper.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onRetry() {
				// Keeps the section hidden when the comms layer calls onRetry.
				reviewsWrapper.setVisibility(View.GONE);
			}

		}.execute();
	}

	/**
	 * Null data is ignored and isPage is not used. Otherwise the progress view covers the old
	 * content while setupLayout rebuilds everything for the new business.
	 */
	@Override
	public void onDataChanged(Business data, boolean isPage) {
		if (data != null) {
			switcher.showProgressBar();
			mBusiness = data;
			setupLayout();
		}
	}

	@Override
	public void onOutOfData() {
		// Do Nothing

	}

	@Override
	public void onStartUpdating(boolean isPage) {
		// Do Nothing
	}

	@Override
	public void changeData(Business data) {
		// Do Nothing

	}

	@Override
	protected void onDestroy() {
		// Unregistering stops the parent from calling onDataChanged on a destroyed activity.
		mParentActivity.unRegisterOnTabDataChanged(this);
		// Recycling frees the loaded bitmap's pixels. If no image ever loaded, or the drawable is
		// not a BitmapDrawable, the exception is caught and logged, and teardown continues.
		try {
			((BitmapDrawable) businessImgLarge.getDrawable()).getBitmap()
					.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics session that onStop ends, so every logEvent call in this activity
		// falls inside a session.
		FlurryAgent.onStartSession(this, AlfredApp.FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The search key hands off to the parent's search. Default key handling still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			mParentActivity.goSearch(null);
		}

		return super.onKeyUp(keyCode, event);
	}
}
