/*
 * Wraps a Business as a map overlay item, keeping the Business itself so balloon views and tap
 * handlers can read all of its fields.
 */
package com.ixlazo.alfred.activity.suggestions.overlays.data;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.utils.AlfredUtils;

public class BusinessOverlayItem extends OverlayItem {
  
  public Business mBusiness;

  public BusinessOverlayItem(Business business) {
    // Builds the point from the business location, using the name as title and the full address
    // text as snippet.
    this(AlfredUtils.convertLocationToGeoPoint(business.location), business.name, business.address.toString(), business);
  }

  public BusinessOverlayItem(GeoPoint point, String title, String snippet, Business business) {
    super(point, title, snippet);
    mBusiness = business;
  }
}
