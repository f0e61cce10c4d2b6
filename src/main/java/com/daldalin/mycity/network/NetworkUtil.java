package com.daldalin.mycity.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/**
	 * Whether the device is connected to a network now.
	 */
	public static boolean isConnected(Context _context) {
		ConnectivityManager _connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo _activeNetwork = _connectivityManager.getActiveNetworkInfo();
		return _activeNetwork != null && _activeNetwork.isConnected();
	}
}
