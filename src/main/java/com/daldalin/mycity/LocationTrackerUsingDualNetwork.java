package com.daldalin.mycity;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position: from the GPS provider, else from the network provider.
 * Both values are 0.0 when neither provider has one.
 */
public class LocationTrackerUsingDualNetwork {

	private double _latitude = 0.0;
	private double _longitude = 0.0;

	public LocationTrackerUsingDualNetwork(Context _context) {
		LocationManager _locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
		Location _location = _locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (_location == null) {
			_location = _locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (_location != null) {
			_latitude = _location.getLatitude();
			_longitude = _location.getLongitude();
		}
	}

	public double getLatitude() {
		return _latitude;
	}

	public double getLongitude() {
		return _longitude;
	}
}
