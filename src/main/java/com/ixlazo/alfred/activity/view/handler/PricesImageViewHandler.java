/*
 * Drives four price-level toggle images, from "$" to "$$$$", and reports each tap to the subclass.
 * The constructor finds the images, tags each with its price id from AlfredUtils.getPriceId, and
 * picks a drawable pair based on whether the host is a SearchActivity. A tap goes from onClick to
 * toggle, which flips the matching image and calls onPriceClicked with the symbol, the id and the
 * image's returned state. toggleAllOn, toggleAllOff and populateFromSet change images without
 * calling onPriceClicked.
 */
package com.ixlazo.alfred.activity.view.handler;

import android.app.Activity;
import android.view.View;

import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.search.SearchActivity;
import com.ixlazo.alfred.activity.view.impl.ToggleImageView;
import com.ixlazo.alfred.utils.AlfredUtils;

import java.util.Set;

public abstract class PricesImageViewHandler implements View.OnClickListener
{
	private ToggleImageView oneDollarButton;
	private ToggleImageView twoDollarButton;
	private ToggleImageView threeDollarButton;
	private ToggleImageView fourDollarButton;
	
	/**
	 * The host layout must hold all four image ids as ToggleImageView instances, since each is
	 * cast and given a listener.
	 */
	public PricesImageViewHandler(Activity activity)
	{
		oneDollarButton = ( ToggleImageView ) activity.findViewById( R.id.filter_1_dollar_image );
		oneDollarButton.setOnClickListener( this );
		oneDollarButton.setTag( AlfredUtils.getPriceId( "$" ) );
		
		twoDollarButton = ( ToggleImageView ) activity.findViewById( R.id.filter_2_dollar_image );
		twoDollarButton.setOnClickListener( this );
		twoDollarButton.setTag( AlfredUtils.getPriceId( "$$" ) );
		
		threeDollarButton = ( ToggleImageView ) activity.findViewById( R.id.filter_3_dollar_image );
		threeDollarButton.setOnClickListener( this );
		threeDollarButton.setTag( AlfredUtils.getPriceId( "$$$" ) );
		
		fourDollarButton = ( ToggleImageView ) activity.findViewById( R.id.filter_4_dollar_image );
		fourDollarButton.setOnClickListener( this );
		fourDollarButton.setTag( AlfredUtils.getPriceId( "$$$$" ) );
		
		// A SearchActivity host uses the find image set; any other host gets the filter set.
		if (activity instanceof SearchActivity) {
			oneDollarButton.init( R.drawable.find_dollar_1_handler, R.drawable.find_dollar_one_pressed );
			twoDollarButton.init( R.drawable.find_dollar_2_handler, R.drawable.find_dollar_two_pressed );
			threeDollarButton.init( R.drawable.find_dollar_3_handler, R.drawable.find_dollar_three_pressed );
			fourDollarButton.init( R.drawable.find_dollar_4_handler, R.drawable.find_dollar_four_pressed );
		} else {
			oneDollarButton.init( R.drawable.filter_dollar_1_handler, R.drawable.filter_dollar_1_w_background );
			twoDollarButton.init( R.drawable.filter_dollar_2_handler, R.drawable.filter_dollar_2_w_background );
			threeDollarButton.init( R.drawable.filter_dollar_3_handler, R.drawable.filter_dollar_3_w_background );
			fourDollarButton.init( R.drawable.filter_dollar_4_handler, R.drawable.filter_dollar_4_w_background );
		}
	}

	@Override
	public void onClick( View v )
	{
		// Dispatch is by view id, so a click from any other view does nothing.
		switch ( v.getId() )
		{
			case R.id.filter_1_dollar_image:
			{
				toggle( "$" );
				break;
			}
			case R.id.filter_2_dollar_image:
			{
				toggle( "$$" );
				break;
			}
			case R.id.filter_3_dollar_image:
			{
				toggle( "$$$" );
				break;
			}
			case R.id.filter_4_dollar_image:
			{
				toggle( "$$$$" );
				break;
			}
		}
	}
	
	public void toggleAllOff()
	{
		oneDollarButton.toggleOff();
		twoDollarButton.toggleOff();
		threeDollarButton.toggleOff();
		fourDollarButton.toggleOff();
	}
	
	public void toggleAllOn()
	{
		oneDollarButton.toggleOn();
		twoDollarButton.toggleOn();
        threeDollarButton.toggleOn();
        fourDollarButton.toggleOn();
	}
	
	public boolean toggle( String price )
	{
		String priceId;
		// A string that matches none of the four symbols toggles nothing, skips onPriceClicked and
		// returns false.
		boolean toReturn = false;
		
		if ( price.equals( "$" ) )
		{
			priceId = AlfredUtils.getPriceId( "$" );
			// The button's toggle result is both passed on as isToggledOn and returned to the
			// caller.
			toReturn = oneDollarButton.toggle();
			onPriceClicked( "$", priceId, toReturn );
		}
		else if ( price.equals( "$$" ) )
		{
			priceId = AlfredUtils.getPriceId( "$$" );
			toReturn = twoDollarButton.toggle();
			onPriceClicked( "$$", priceId, toReturn );
		}
		else if ( price.equals( "$$$" ) )
		{
			priceId = AlfredUtils.getPriceId( "$$$" );
			toReturn = threeDollarButton.toggle();
			onPriceClicked( "$$$", priceId, toReturn );
		}
		else if ( price.equals( "$$$$" ) )
		{
			priceId = AlfredUtils.getPriceId( "$$$$" );
			toReturn = fourDollarButton.toggle();
			onPriceClicked( "$$$$", priceId, toReturn );
		}
		
		return toReturn;
	}
	
	public void populateFromSet( Set<String> prices )
	{
		// The set holds price ids. A null set leaves every image unchanged, and unknown ids are
		// skipped. Images whose ids are absent from the set are not turned off, so call
		// toggleAllOff first to replace the whole selection.
		if ( prices != null )
		{
			for ( String priceId : prices )
			{
				String price = String.valueOf( AlfredUtils.getPriceFromId( priceId ) );
				if ( price.equals( "$" ) )
				{
					oneDollarButton.toggleOn();
				}
				else if ( price.equals( "$$" ) )
				{
					twoDollarButton.toggleOn();
				}
				else if ( price.equals( "$$$" ) )
				{
					threeDollarButton.toggleOn();
				}
				else if ( price.equals( "$$$$" ) )
				{
					fourDollarButton.toggleOn();
				}
			}
		}
	}
	
	public abstract void onPriceClicked( String price, String priceId, boolean isToggledOn );
}
