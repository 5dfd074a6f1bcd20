/*
 * Application singleton that loads config into static fields at startup, counts app opens, picks a
 * device id and holds the current channel response shared by list adapters. setCurrentCCR stores a
 * new response and tells each registered adapter to refresh. For location it converts platform
 * fixes, opens a manual-entry screen, and for the "here" destination reverse-geocodes in the
 * background before publishing. Static fields such as BASE_URL and instance stay unset until
 * onCreate runs.
 */
package com.ixlazo.alfred;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.BaseAdapter;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.activity.ManualLocationDialogActivity;
import com.ixlazo.alfred.comms.data.impl.ChannelCreateResponse;
import com.ixlazo.alfred.comms.data.impl.UserAuthResponse;
import com.ixlazo.alfred.data.Address;
import com.ixlazo.alfred.data.Location;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;
import com.ixlazo.imageloading.util.ImageLoadingUtils;
import com.ixlazo.location.LocationCapableApplication;

import java.util.ArrayList;
import java.util.List;

public class AlfredApp extends LocationCapableApplication<Location> {

    private static final String TAG = AlfredApp.class.getSimpleName();
    /**
     * These three are null until onCreate fills them from string resources.
     */
    public static String FLURRY_API_KEY;
    public static String BASE_URL;
    public static String SHARED_PREFERENCES_FILENAME;

    public static String NUMBER_TIMES_OPENED = "numberTimesOpened";

    public static int GROUP_A = 1;
    public static int GROUP_B = 2;
    /**
     * Fixed to GROUP_B, so isTestGroupB is true and isTestGroupA false unless TEST_GROUP is
     * reassigned.
     */
    public static int TEST_GROUP = GROUP_B;

    public static String did;

    public String currentCCRiD;
    public ChannelCreateResponse currentCCR;
    public ChannelCreateResponse quickPicksCCR;
    public UserAuthResponse userAuth;

    public static String bingKey;


    /**
     * Locked on the class, so concurrent callers do not run user auth at the same time. It needs
     * instance to be set, so call it after onCreate; failures are printed and swallowed, and it
     * returns whatever uid then holds, which may still be null.
     */
    public static synchronized String uid() {
        if(uid == null) {
            // Do UserAuth
            try {
                AlfredUtils.doUserAuth(AlfredApp.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return uid;
    }

    private static AlfredApp instance;
    public static String uid;

    public static boolean isTestGroupA() {
        return TEST_GROUP == GROUP_A;
    }

    public static boolean isTestGroupB() {
        return TEST_GROUP == GROUP_B;
    }

    public ChannelCreateResponse getCurrentCCR() {
        return currentCCR;
    }

    /**
     * Adapters notified by setCurrentCCR; they stay here until unRegisterAdapter removes them.
     */
    private List<BaseAdapter> adapters;

    public AlfredApp() {
        adapters = new ArrayList<BaseAdapter>();
    }

    /**
     * Registers on every call, so an adapter fetched twice is notified twice and needs two
     * unRegisterAdapter calls to leave the list.
     */
    public ChannelCreateResponse getCurrentCCR(BaseAdapter adapter) {
        registerAdapter(adapter);
        return getCurrentCCR();
    }

    public void registerAdapter(BaseAdapter adapter) {
        adapters.add(adapter);
    }

    public void unRegisterAdapter(BaseAdapter adapter) {
        adapters.remove(adapter);
    }

    public ChannelCreateResponse setCurrentCCR(ChannelCreateResponse currentCCR) {
        this.currentCCR = currentCCR;

        // Each adapter's exception is caught so one failing adapter does not stop the rest from
        // refreshing.
        for(BaseAdapter adapter : adapters) {
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.currentCCR;
    }

    public String locationAsString() {
        return getLastKnownLocation().toString();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so getInstance and uid() work for anything started after this point.
        instance = this;

        Resources resources = getResources();

        BASE_URL = "http://"+resources.getString(R.string.base_url);
        // parseBoolean yields true only for "true" in any case; any other value selects the
        // production key.
        if(Boolean.parseBoolean(this.getString(R.string.testing))){
            FLURRY_API_KEY = resources.getString(R.string.flurry_dev_api_key);
        } else {
            FLURRY_API_KEY = resources.getString(R.string.flurry_production_api_key);
        }
        FlurryAgent.setReportLocation(true);

        SHARED_PREFERENCES_FILENAME = resources.getString(R.string.shared_preferences_filename);

        SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // The count starts at 0 when absent; commit writes synchronously, so the new count is
        // saved before startup continues.
        int toSet = prefs.getInt(NUMBER_TIMES_OPENED, 0)+1;
        editor.putInt(NUMBER_TIMES_OPENED, toSet);
        editor.commit();

        // True on every third open: a stored 5 becomes 6, and 6 % 3 == 0.
        isThird = (toSet % 3 == 0);


        Log.d(TAG, "Number of times Opened: " + toSet);
        Log.d(TAG, "Is Third: " + isThird);

        did = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        // Falls back to ANDROID_ID when the telephony id is null or the literal "unset".
        if(did == null || did.equals("unset")) {
            did = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.d(TAG, "DID is null, using Android ID : " + did);
        }

    }

    public void setStaticLocation(String destLoc, Address userReadableDest) {
        Log.d(TAG, "Setting Static");
        super.setStaticLocation(new Location(destLoc, userReadableDest));
    }

    @Override
    public void doManualLocation() {
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from the application context
        // rather than from an Activity.
        startActivity(new Intent(AlfredApp.this, ManualLocationDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public int getLocationUpdatePeriod() {
        return 300*1000; // Every 5 minutes
    }

    @Override
    public Location convertToLocation(android.location.Location location) {
        return new Location(location);
    }

    @Override
    public void publishLocationUpdates(final Location location) {
        // Only the "here" destination is geocoded; other ids publish at once on the caller's
        // thread.
        if(location.destLocId.equals("dest_loc=here")) {
            new AsyncTask<Location, Void, Location>() {
                @Override
                protected Location doInBackground(Location... params) {
                    // loc is the same object as location, so the address is written into it in
                    // place; when no address is found it is published unchanged.
                    Location loc = params[0];
                    android.location.Address address = AlfredUtils.convertLocationToAddress(AlfredApp.this.getApplicationContext(), loc);
                    if (address != null) {
                        loc.userReadableDest = new com.ixlazo.alfred.data.Address(address);
                    }
                    return loc;
                }

                @Override
                protected void onPostExecute(Location result) {
                    super.onPostExecute(result);
                    if (result == null) {
                        AlfredApp.super.publishLocationUpdates(location);
                    } else {
                        AlfredApp.super.publishLocationUpdates(result);
                    }
                }

            }.execute(location);
        } else {
            super.publishLocationUpdates(location);
        }
    }

    @Override
    public void onLowMemory() {
       Log.d(TAG, "onLowMemory");
       super.onLowMemory();
        ImageLoadingUtils.clearCache(this, 0);
    }

    public static AlfredApp getInstance() {
        return instance;
    }

    public boolean isThird = false;

    private static final boolean isNexusS = Build.MANUFACTURER.equals("samsung") && Build.MODEL.equals("Nexus S");
}
