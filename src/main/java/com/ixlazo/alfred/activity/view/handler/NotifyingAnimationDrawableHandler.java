/*
 * Wraps an AnimationDrawable so that a subclass hears when it ends. The constructor sums the frame
 * durations, and start plays the animation and posts onAnimationFinish that many milliseconds
 * later.
 */
package com.ixlazo.alfred.activity.view.handler;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

public abstract class NotifyingAnimationDrawableHandler
{

	int totalDuration = 0;
	AnimationDrawable mAnimationDrawable;
	Handler mAnimationHandler;
	
	public NotifyingAnimationDrawableHandler(
			AnimationDrawable animationDrawable )
	{
		mAnimationDrawable = animationDrawable;

		// Get total duration of animation
		for ( int i = 0; i < animationDrawable.getNumberOfFrames(); ++i )
			totalDuration += animationDrawable.getDuration(i);
	}
	
	public NotifyingAnimationDrawableHandler( Drawable drawable )
	{
		// Throws ClassCastException unless the drawable is an AnimationDrawable.
		this( (AnimationDrawable) drawable );
	}
	
	public void startDelayed( long delay )
	{
		new Handler().postDelayed(new Runnable() {
			@Override
            public void run() {
				start();
            }
        }, delay);
	}

	public void start()
	{
		mAnimationDrawable.start();
		
		// The Handler is tied to the calling thread's Looper, so start must be called from a
		// thread that has one.
		mAnimationHandler = new Handler();
		mAnimationHandler.postDelayed( new Runnable()
		{
			public void run()
			{
				onAnimationFinish();
			}
		}, totalDuration );
	}
	
	public void stop()
	{
		mAnimationDrawable.stop();
		// the end that start scheduled is not told a second time
		if (mAnimationHandler != null)
			mAnimationHandler.removeCallbacksAndMessages(null);
		onAnimationFinish();
	}

	public int getTotalDuration()
	{
		return totalDuration;
	}

	public abstract void onAnimationFinish();
}
