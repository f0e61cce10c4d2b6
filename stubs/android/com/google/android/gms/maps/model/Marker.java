/*
 * Stand-in for Google Maps' Marker (com.google.android.gms.maps.model): a marker on the map, made
 * by GoogleMap.addMarker from its MarkerOptions.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	/**
	 * These are fixed at creation; Google Maps' Marker can change them through setPosition,
	 * setIcon and setTitle.
	 */
	private final LatLng position;
	private final BitmapDescriptor icon;
	private final String title;

	public Marker(MarkerOptions options) {
		position = options.getPosition();
		icon = options.getIcon();
		title = options.getTitle();
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}
}
