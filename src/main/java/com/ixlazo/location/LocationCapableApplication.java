/*
 * Application base that keeps one current location, fans it out to registered LocationResult
 * listeners, and lets the app pin a manual location that suppresses hardware updates. onCreate
 * builds the listener list and LocationManager, then calls clearStaticLocation, which publishes
 * the system's last known fix and starts a LocationUpdates listener. Every fix goes through
 * publishLocationUpdates, which stores it before notifying. setStaticLocation stops hardware
 * updates and raises isStaticLocation, while getFreshLocation drops that flag and asks
 * LocationUtil for a new fix.
 */
package com.ixlazo.location;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.ixlazo.location.data.LocationResult;
import com.ixlazo.location.data.LocationUpdates;
import com.ixlazo.location.util.LocationUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class LocationCapableApplication<T extends Location> extends Application {
    private static String TAG = LocationCapableApplication.class.getSimpleName();

    /**
     * Kept in registration order; duplicates are allowed, so registering twice notifies twice and
     * one unregister removes only the first copy.
     */
    List<LocationResult> locationResults;
    public LocationUpdates lu;
    public LocationManager lm;
    /**
     * Set by every publish, manual or hardware, so it holds the latest fix; it is null until the
     * first publish.
     */
    T staticLocation;
    /**
     * While true, fixes arriving at lu are ignored.
     */
    boolean isStaticLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        locationResults = new ArrayList<LocationResult>();
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        clearStaticLocation();
    }

    public abstract T convertToLocation(Location location);

    public abstract void doManualLocation();

    public abstract int getLocationUpdatePeriod();

    public void registerForLocationUpdates(LocationResult locationResult) {
        locationResults.add(locationResult);
    }

    public void unRegisterForLocationUpdates(LocationResult locationResult) {
        locationResults.remove(locationResult);
    }

    public void publishLocationUpdates(T location) {
        Log.d(TAG, "Publishing Location: " + location.toString());
        // Stored before notifying, so a listener calling getLastKnownLocation during its callback
        // sees this value.
        staticLocation = location;
        for (LocationResult locationResult : locationResults) {
            locationResult.onLocationChanged(location);
        }
    }

    public T getLastKnownLocation() {
        return staticLocation;
    }

    public void getFreshLocation() {
        isStaticLocation = false;
        LocationUtil.updateLocation(this, lm, lu);
    }

    /**
     * The listener joins the permanent list, so it keeps receiving every later update until
     * unregistered, not just the fresh one.
     */
    public void getFreshLocation(LocationResult locationResult) {
        locationResults.add(locationResult);
        getFreshLocation();
    }

    public void setStaticLocation(T location) {

        // A manual location of exactly 0.0, 0.0 counts as unset and inherits the previous non-zero
        // coordinates: a prior 40.4, -3.7 with a new 0.0, 0.0 gives 40.4, -3.7, written into the
        // caller's object.
        if (staticLocation != null && staticLocation.getLatitude() != 0.0
                && staticLocation.getLongitude() != 0.0 && location.getLatitude() == 0.0
                && location.getLongitude() == 0.0) {
            location.setLatitude(staticLocation.getLatitude());
            location.setLongitude(staticLocation.getLongitude());
        }
        staticLocation = location;
        staticLocation.setProvider("manual");
        isStaticLocation = true;
        // Hardware updates are stopped before publishing, and isStaticLocation also makes lu
        // ignore any fix delivered afterwards, so the manual value is not overwritten.
        LocationUtil.stopUpdates(lm, lu);
        publishLocationUpdates(staticLocation);
    }

    public void clearStaticLocation() {
        isStaticLocation = false;
        // Queried before lu is replaced below, so it receives the previous listener, which is
        // still null on the call from onCreate.
        Location lastKnownLocation = LocationUtil.getLastKnownLocation(lm,
                lu);
        if (lastKnownLocation != null) {
            publishLocationUpdates(convertToLocation(lastKnownLocation));
        }
        // A new listener replaces lu on each call; its isStaticLocation check runs at delivery
        // time, not at creation.
        lu = new LocationUpdates(lm) {
            @Override
            public void onLocationChanged(Location location) {
                if (!isStaticLocation) {
                    Log.d(TAG, "Updating Location: " + location);
                    publishLocationUpdates(convertToLocation(location));
                }
            }

            @Override
            public void doManual() {
                doManualLocation();
            }
        };
        LocationUtil.startUpdates(this, lm, lu, getLocationUpdatePeriod());
    }

    public boolean isHardwareLocationEnabled() {
        return LocationUtil.hardwareEnabled(lm);
    }
}
