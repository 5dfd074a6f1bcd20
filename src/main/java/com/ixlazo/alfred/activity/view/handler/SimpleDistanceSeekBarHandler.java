/*
 * Binds a SeekBar to a bold miles label, with no sliding label or shortcut images. Progress from 0
 * to 100 maps to miles by the same piecewise curve as DistanceSeekBarHandler. Each progress change
 * reformats the label, then passes progress and miles to the subclass's onProgressChanged.
 */
package com.ixlazo.alfred.activity.view.handler;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlazo.alfred.R;
import com.ixlazo.alfred.utils.Log;

import java.text.DecimalFormat;

public abstract class SimpleDistanceSeekBarHandler implements SeekBar.OnSeekBarChangeListener
{
	private static final String TAG = SimpleDistanceSeekBarHandler.class.getSimpleName();
	private SeekBar seekBar;
	private TextView text;

	public SimpleDistanceSeekBarHandler( Activity activity )
	{
		// The activity's layout must hold views with the seekbar_text and seekbar ids.
		this( ( TextView ) activity.findViewById( R.id.seekbar_text ), ( SeekBar ) activity.findViewById( R.id.seekbar ) );
	}

	public SimpleDistanceSeekBarHandler( TextView text, SeekBar seekBar )
	{
		this.text = text;
		this.text.setTypeface(Typeface.DEFAULT_BOLD);
		this.seekBar = seekBar;
		// Because it registers itself here, setProgress and setProgressByDistance refresh the
		// label through the same callback as a drag whenever the value changes.
		this.seekBar.setOnSeekBarChangeListener( this );
	}

	@Override
	public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
	{
		Log.d( TAG, "PROGRESS: " + seekBar.getProgress() );

		DecimalFormat format;
		// Below progress 50 (under 3 miles) one decimal is shown, e.g. progress 10 gives 0.58,
		// shown as "0.6mi". From 50 up, whole miles are shown.
		if ( progress < 50 )
		{
			format = new DecimalFormat( "0.0" );
		}
		else
		{
			format = new DecimalFormat( "0" );
		}

		double calculatedProgress = calculateDistanceFromProgress( progress );
		Log.d( TAG, "CALCULATED PROGRESS: " + calculatedProgress );
		
		text.setText( format.format( calculatedProgress ) + "mi" );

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
		
		// Progress 0 to 7 is flat at 0.3 miles. The segments then meet at 25 (1.0), 50 (3.0) and
		// 75 (10), reaching 25 miles at 100.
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

		// Each branch inverts one segment and truncates toward zero. For example, 5 miles gives (5
		// + 11) / 0.28 = 57.14, stored as 57, which maps back to 4.96.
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
}
