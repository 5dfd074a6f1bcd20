package com.ixlazo.location.data;

/**
 * 
 * An interface that will be used to asynchronously get location results from
 * the LocationCapableApplication. Classes interested in getting location
 * updates will first register for location updates with the application and
 * then will receive asynchronous updates via the location result interface.
 * 
 */
public interface LocationResult<T> {

    /**
     * 
     * @param location
     *            - the location to be updated
     */
    public void onLocationChanged(T location);
}
