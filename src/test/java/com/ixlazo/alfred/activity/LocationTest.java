package com.ixlazo.alfred.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import com.ixlazo.alfred.Phone;
import com.ixlazo.alfred.PhoneApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Where the app takes the user's location from: the device's fix and its address, or, with the
 * device's location off, a neighbourhood the user picks.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	@Test
	public void theDevicesFixAndItsAddressReachTheApp() {
		phone.home();
		assertEquals(Phone.LATITUDE, Phone.location().getLatitude(), 1e-6);
		assertEquals("Alder Bay", Phone.location().userReadableDest.city);

		LocationManager lm = (LocationManager) phone.app.getSystemService(LocationManager.class);
		shadowOf(lm).simulateLocation(Phone.fix(37.7810, -122.4290));
		phone.settle();
		assertEquals(-122.4290, Phone.location().getLongitude(), 1e-6);
	}

	@Test
	public void withLocationOffTheUserTypesANeighbourhood() {
		phone.home();
		Phone.locationProviders(phone.app, false);
		phone.settle().top(ManualLocationDialogActivity.class);
		phone.answer("Edit Location Settings");
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, phone.lastOutside().getAction());
		// back from the settings with the location still off: manual entry, and only one after
		// going away to another app and back
		phone.back();
		phone.open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/"))).back();
		int shown = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			shown += dialog.isShowing() ? 1 : 0;
		}
		assertEquals(1, shown);
		phone.type("manual_location_text", "Harb");
		assertTrue(phone.shows("Harbor Row"));
		phone.row("manual_location_text", 0);
		phone.top(DashboardActivity.class);
		assertEquals("nb01", Phone.location().destLocId);
		assertEquals("Harbor Row", Phone.location().userReadableDest.address1);
	}

	/** A phone whose location is off and has no fix when the app starts. */
	public static class NoLocationApp extends PhoneApp {
		@Override
		protected void prepare() {
			super.prepare();
			shadowOf(Phone.locationProviders(this, false)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		}
	}

	@Test
	@Config(application = NoLocationApp.class)
	public void exitWhileTheSplashWaitsForALocationEndsTheApp() {
		phone.launch().top(ManualLocationDialogActivity.class);
		phone.answer("Set Location Manually").answer("Exit");
		assertNull(phone.top());
	}
}
