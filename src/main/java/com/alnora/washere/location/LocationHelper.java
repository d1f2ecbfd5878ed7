package com.alnora.washere.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;

import com.alnora.washere.activity.StartActivity;

/**
 * The device's position, read from the last fix of the GPS provider, else of the network
 * provider.
 */
public class LocationHelper {
	private final LocationManager locationManager;
	private Location location;

	public LocationHelper(FragmentActivity activity) {
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Reads the latest known fix again.
	 */
	public void refreshLocation() {
		// Only the last known fix is read; no new fix is requested, so it may be old or absent.
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			// The network provider is used only when GPS has no fix.
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
	}

	/**
	 * @return true if the last refreshLocation() found a fix
	 */
	public boolean canGetLocation() {
		// getLatitude and getLongitude require this to be true.
		return location != null;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public void showLocationAlert(Activity activity) {
		StartActivity.showAlert(activity,
				"Your location is not available. Please turn on GPS or network location and try again.",
				false);
	}
}
