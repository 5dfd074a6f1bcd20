package com.ixlazo.location.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ixlazo.location.data.LocationUpdates;

/**
 * Starts and stops a LocationUpdates listener on the best provider there is: the network, else
 * GPS, else the user is asked for a location by hand.
 */
public class LocationUtil {

    /**
     * Least time between two fixes, in ms, once the listener moves to another provider.
     */
    public static final long REQUEST_PERIOD = 1000 * 60 * 5;

    public static void startUpdates(Context context, LocationManager lm, LocationUpdates lu, int periodMs) {
        lm.removeUpdates(lu);
        if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            lu.currentProvider = LocationManager.NETWORK_PROVIDER;
        } else if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            lu.currentProvider = LocationManager.GPS_PROVIDER;
        } else {
            lu.currentProvider = "manual";
            lu.doManual();
            return;
        }
        lm.requestLocationUpdates(lu.currentProvider, periodMs, 0F, lu);
    }

    /**
     * Listens again, from now on, for a fresh fix.
     */
    public static void updateLocation(Context context, LocationManager lm, LocationUpdates lu) {
        startUpdates(context, lm, lu, (int) REQUEST_PERIOD);
    }

    public static void stopUpdates(LocationManager lm, LocationUpdates lu) {
        lm.removeUpdates(lu);
    }

    /**
     * The newer of the network's and the GPS's last fixes, or null when neither has one.
     */
    public static Location getLastKnownLocation(LocationManager lm, LocationUpdates lu) {
        Location network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (network == null || (gps != null && gps.getTime() > network.getTime())) {
            return gps;
        }
        return network;
    }

    public static boolean hardwareEnabled(LocationManager lm) {
        return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
