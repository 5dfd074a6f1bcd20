/*
 * Contract for a view that switches between an unclicked and a clicked image resource.
 */
package com.ixlazo.alfred.activity.view;

public interface TogglableView
{
	public void toggleOn();

	public void toggleOff();

	public boolean toggle();
	
	public void setClicked( int resId );
	
	public void setUnClicked( int resId );
	
	public void init( int unClickedId, int clickedId );
}
