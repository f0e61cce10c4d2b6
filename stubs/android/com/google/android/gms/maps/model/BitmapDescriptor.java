/*
 * Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model): the image of a
 * marker, here the drawable resource it comes from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * Google Maps' BitmapDescriptor has no public way to read back its resource id.
	 */
	public int getResourceId() {
		return resourceId;
	}
}
