package com.ixlazo.alfred.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.maps.OverlayItem;

/**
 * Mimics the OverlayItem behavior for displaying a "balloon" over the focussed
 * item. A customizable balloon could be subclassed for adding widgets and more
 * complex behaviours when touching the balloon.
 * 
 * 
 * @param <Item>
 *            The Overlay class (or subclass) whose data will be displayed by
 *            this view.
 */
public abstract class CustomizableBalloonOverlayView<Item extends OverlayItem> extends FrameLayout {
    
    /**
     * Only a context is taken, so layout attributes from XML are not passed through; subclasses
     * build their content themselves.
     */
    public CustomizableBalloonOverlayView(Context context) {
        super(context);
    }
    
    /**
     * Called with the focused item each time the balloon is shown, so implementations must fully
     * replace any previous item's content.
     */
    public abstract void setData(Item item);
    
}
