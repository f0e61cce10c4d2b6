/*
 * Bundles a title, an icon and an Intent as public fields and has no behaviour of its own.
 */
package com.daldalin.mycity.attendance;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
	public CharSequence title;
	public Drawable icon;
	public Intent appIntent;
}
