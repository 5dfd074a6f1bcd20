/*
 * Binds a SeekBar to a miles label that slides along with the thumb, plus walk, bike and car
 * shortcut images. Progress from 0 to 100 maps piecewise onto 0.3 to 25 miles through
 * calculateDistanceFromProgress, and calculateProgressFromDistance maps back. Every progress
 * change goes through onProgressChanged, whether it comes from a drag, setProgress or an image
 * click. That method reformats the label, shifts its container, then passes progress and miles to
 * the subclass hook.
 */
package com.ixlazo.alfred.activity.view.handler;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlazo.alfred.R;
import com.ixlazo.alfred.utils.Log;

import java.text.DecimalFormat;

public abstract class DistanceSeekBarHandler implements SeekBar.OnSeekBarChangeListener, View.OnClickListener
{
	private static final String TAG = DistanceSeekBarHandler.class.getSimpleName();
	private SeekBar seekBar;
	private ViewGroup textImageViewGroup;
	private TextView text;
	/**
	 * Width of the label's background image. It sets the side padding and keeps the label within
	 * the bar's span.
	 */
	private final int imageWidth;

	public DistanceSeekBarHandler( Activity activity )
	{
		this( ( RelativeLayout ) activity.findViewById( R.id.seekbar_text_rl ),
				( LinearLayout ) activity.findViewById( R.id.filter_walk_bike_car_rl ),
				( TextView ) activity.findViewById( R.id.seekbar_text ),
				( SeekBar ) activity.findViewById( R.id.seekbar ),
				( ( ImageView ) activity.findViewById( R.id.seekbar_text_img ) ).getDrawable().getIntrinsicWidth() );
	}

	public DistanceSeekBarHandler( ViewGroup textImageViewGroup, ViewGroup walkBikeCarViewGroup, TextView text, SeekBar seekBar, int imageWidth )
	{
		this.textImageViewGroup = textImageViewGroup;
		this.text = text;
		this.imageWidth = imageWidth;
		this.seekBar = seekBar;

		// Setup the padding
		int padding = this.imageWidth / 2 - 10;
		this.seekBar.setPadding( padding, seekBar.getPaddingTop(), padding, seekBar.getPaddingBottom() );
		walkBikeCarViewGroup.setPadding( padding, walkBikeCarViewGroup.getPaddingTop(), padding, walkBikeCarViewGroup.getPaddingBottom() );

		// Setup clicks for images to changes the seekbar progress
		ImageView walkImage = ( ImageView ) walkBikeCarViewGroup.findViewById( R.id.filter_walk_distance_image );
		walkImage.setOnClickListener( this );

		ImageView bikeImage = ( ImageView ) walkBikeCarViewGroup.findViewById( R.id.filter_bike_distance_image );
		bikeImage.setOnClickListener( this );

		ImageView carImage = ( ImageView ) walkBikeCarViewGroup.findViewById( R.id.filter_car_distance_image );
		carImage.setOnClickListener( this );

		this.seekBar.setOnSeekBarChangeListener( this );
	}

	@Override
	public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
	{
		Log.d( TAG, "LEFT: " + seekBar.getLeft() );
		Log.d( TAG, "RIGHT: " + seekBar.getRight() );
		Log.d( TAG, "PROGRESS: " + seekBar.getProgress() );

		DecimalFormat format;
		// Below progress 50 the distance is under 3 miles and shows one decimal, e.g. progress 30
		// gives 1.4 and "1.4mi". From 50 up it shows whole miles, e.g. progress 80 gives 13 and
		// "13mi".
		if ( progress < 50 )
		{
			format = new DecimalFormat( "0.0" );
		}
		else
		{
			format = new DecimalFormat( "0" );
		}

		double calculatedProgress = calculateDistanceFromProgress( progress );

		double progUnit = seekBar.getProgress() / 100.0;
		// Left offset for the label: the progress fraction times the span left after the image
		// width, so the label tracks the thumb. With progress 50, left 0, right 500 and a 60-pixel
		// image, this is 0.5 * 440 = 220.
		double padding = progUnit * ( ( double ) seekBar.getRight() - imageWidth - seekBar.getLeft() );

		Log.d( TAG, "PROGRESS %: " + progUnit );
		Log.d( TAG, "PADDING (double): " + padding );
		Log.d( TAG, "PADDING (int): " + ( int ) padding );

		// Clamped at zero because the span goes negative when the bar is narrower than the image,
		// as it is before layout.
		int lastPadding = ( padding < 0 ) ? 0 : ( ( int ) padding );
		text.setText( format.format( calculatedProgress ) + "mi" );
		textImageViewGroup.setPadding( lastPadding, 0, 0, 0 );

		onProgressChanged( progress, calculatedProgress );
	}

	public abstract void onProgressChanged( int progress, double calculatedProgress );

	@Override
	public void onStartTrackingTouch( SeekBar seekBar )
	{
	}

	@Override
	public void onStopTrackingTouch( SeekBar seekBar )
	{
	}

	public void setProgress( int progress )
	{
		seekBar.setProgress( progress );
	}

	public void setProgressByDistance( double distance )
	{
		setProgress( calculateProgressFromDistance( distance ) );
	}

	public int getProgress()
	{
		return seekBar.getProgress();
	}

	public double getDistance()
	{
		return calculateDistanceFromProgress( getProgress() );
	}

	private double calculateDistanceFromProgress( int progress )
	{
		double dist = 0.0;
		
		// Progress 0 to 7 stays flat at 0.3 miles. The segments then meet at 25 (1.0), 50 (3.0)
		// and 75 (10) and reach 25 miles at 100, so the low end of the bar has the finest steps.
		if (progress < 8) {
			dist = 0.3;
		} else if( progress <= 25 )
		{
			// 0.3 + (0.028 * progress)
			dist = 0.3 + ( ( 0.028 ) * progress );
		}
		else if( ( progress > 25 ) && ( progress <= 50 ) )
		{
			// -1 + (0.08 * progress)
			dist = -1 + ( ( 0.08 ) * progress );
		}
		else if( ( progress > 50 ) && ( progress <= 75 ) )
		{
			// -11 + (0.28 * progress)
			dist = -11 + ( ( 0.28 ) * progress );
		}
		else if( progress > 75 )
		{
			// -35 + (0.6 * progress)
			dist = -35 + ( 0.6 * progress );
		}
		else
		{
			// -35 + (0.6 * progress)
			dist = -35 + ( 0.6 * progress );
		}

		return dist;
	}

	private int calculateProgressFromDistance( double distance )
	{
		int progress = 0;

		// Each branch inverts the matching segment and truncates toward zero. For example, 2 miles
		// gives (2 + 1) / 0.08 = 37.5, stored as 37, which maps back to 1.96. Anything at or below
		// 0.3 becomes 7, the top of the flat segment.
		if( distance <= 0.3 )
		{
			progress = 7;
		}
		else if( ( distance > 0.3 ) && ( distance <= 1 ) )
		{
			progress = ( int ) ( ( distance - 0.3 ) / ( 0.028 ) );
		}
		else if( ( distance > 1 ) && ( distance <= 3 ) )
		{
			progress = ( int ) ( ( distance + 1 ) / ( 0.08 ) );
		}
		else if( ( distance > 3 ) && ( distance <= 10 ) )
		{
			progress = ( int ) ( ( distance + 11 ) / ( 0.28 ) );
		}
		else if( ( distance > 10 ) && ( distance < 25 ) )
		{
			progress = ( int ) ( ( distance + 35 ) / 0.6 );
		}
		else
		{
			progress = ( int ) ( ( distance + 35 ) / 0.6 );
		}

		return progress;
	}

	@Override
	public void onClick( View v )
	{
		// The shortcuts jump to progress 0, 50 and 100, which are 0.3, 3 and 25 miles.
		switch ( v.getId() )
		{
			case R.id.filter_walk_distance_image:
			{
				setProgress( 0 );
				break;
			}
			case R.id.filter_bike_distance_image:
			{
				setProgress( 50 );
				break;
			}
			case R.id.filter_car_distance_image:
			{
				setProgress( 100 );
				break;
			}
		}

	}
}
