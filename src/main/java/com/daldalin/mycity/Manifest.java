/*
 * Exposes two permission name strings as public constants inside a nested permission class.
 */
package com.daldalin.mycity;

public final class Manifest { 
  public static final class permission {
    public static final String C2D_MESSAGE="com.daldalin.mycity.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.google.maps.android.utils.permission.MAPS_RECEIVE";
  }
}
