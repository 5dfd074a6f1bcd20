/*
 * Location listener that keeps the LocationManager subscribed to a single provider, preferring
 * network over GPS, and falls back to a subclass-defined manual mode when neither is enabled.
 * Status changes are mapped onto the enable and disable handlers. Each switch removes this
 * listener's existing subscription before requesting updates from the chosen provider.
 * currentProvider records the active choice and starts as "manual", while handling of each
 * delivered fix is left to subclasses.
 */
package com.ixlazo.location.data;

import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.ixlazo.location.util.LocationUtil;

public abstract class LocationUpdates implements LocationListener {
    
    private static final String TAG = LocationUpdates.class.getSimpleName();
    
    LocationManager locationManager;
    /**
     * Holds "manual", the network provider name or the GPS provider name, and is updated on each
     * switch below.
     */
    public String currentProvider = "manual";

    public LocationUpdates(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // AVAILABLE is treated as an enable and OUT_OF_SERVICE as a disable;
        // TEMPORARILY_UNAVAILABLE and any other code change nothing.
        if (status == LocationProvider.AVAILABLE) {
            onProviderEnabled(provider);
        } else if (status == LocationProvider.OUT_OF_SERVICE) {
            onProviderDisabled(provider);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(TAG, provider + " enabled. Checking if switch is required.");
        // Once on network, enable events change nothing, since network is the preferred provider.
        if (!currentProvider.equals(LocationManager.NETWORK_PROVIDER)) {
            if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                currentProvider = LocationManager.NETWORK_PROVIDER;
                // do network updates;
                locationManager.removeUpdates(this);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        LocationUtil.REQUEST_PERIOD, 0F, this);
                Log.d(TAG, "Network Enabled, removed all updates and added Network Only update");
            } else if (provider.equals(LocationManager.GPS_PROVIDER)
                    && !isNetworkEnabled()) {
                // GPS is taken only when network is not also enabled: if GPS enables while network
                // is on but not yet current, the provider stays unchanged until network itself
                // reports enabled.
                currentProvider = LocationManager.GPS_PROVIDER;
                // Do gps updates
                locationManager.removeUpdates(this);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        LocationUtil.REQUEST_PERIOD, 0F, this);
                Log.d(TAG,
                        "GPS Enabled and Network is not enabled, removed all updates and added GPS Only update");
            }
        }

    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d(TAG, provider + " disabled. Checking if switch is required.");
        // A disable of a non-current provider can still trigger a switch: network disabled while
        // already on GPS re-requests GPS updates.
        if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
            if (isGPSEnabled()) {
                currentProvider = LocationManager.GPS_PROVIDER;
                // Do gps updates
                locationManager.removeUpdates(this);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        LocationUtil.REQUEST_PERIOD, 0F, this);
                Log.d(TAG,
                        "Network Disabled, removed all updates and added GPS Only update");
            } else {
                // With no other provider enabled, the existing subscription is left in place and
                // control passes to the subclass's manual handling.
                currentProvider = "manual";
                doManual();
            }
        } else if (provider.equals(LocationManager.GPS_PROVIDER)) {
            if (isNetworkEnabled()) {
                currentProvider = LocationManager.NETWORK_PROVIDER;
                // do network updates;
                locationManager.removeUpdates(this);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        LocationUtil.REQUEST_PERIOD, 0F, this);
                Log.d(TAG,
                        "GPS Disabled and Network is enabled, removed all updates and added Network Only update");
            } else {
                currentProvider = "manual";
                doManual();
            }
        }

    }

    private boolean isGPSEnabled() {
        boolean gps_enabled = false;
        // Any exception from the manager is swallowed and reported as disabled.
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        return gps_enabled;
    }

    private boolean isNetworkEnabled() {
        boolean network_enabled = false;
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        return network_enabled;

    }

    /**
     * Called when a disabled provider leaves no enabled alternative.
     */
    public abstract void doManual();
}
