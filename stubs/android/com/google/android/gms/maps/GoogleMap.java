/*
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps). It keeps the markers it is
 * given and draws nothing: map type, my-location layer and camera moves have no effect.
 * tapMarker lets a test tap a marker as a user would.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener onMarkerClickListener;

	GoogleMap() {
	}

	public void setMapType(int type) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
	}

	public void animateCamera(CameraUpdate update) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/** The markers added so far, in the order they were added. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** Taps a marker: the click listener gets it; returns the listener's answer. */
	public boolean tapMarker(Marker marker) {
		// With no listener this returns false and nothing else happens. The real map would then
		// centre on the marker and open its info window.
		return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
	}
}
