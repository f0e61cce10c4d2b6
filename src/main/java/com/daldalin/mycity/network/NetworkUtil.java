package com.daldalin.mycity.network;

import android.content.Context;

import com.daldalin.mycity.commonutility.CommonUtility;

public class NetworkUtil {

	/**
	 * Whether the device is connected to a network now.
	 */
	public static boolean isConnected(Context _context) {
		return CommonUtility.isNetworkAvailable(_context);
	}
}
