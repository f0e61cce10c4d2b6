/*
 * Starts a sync on a connectivity change only when NetworkUtil and CommonUtility both report a
 * network, by sending an explicit broadcast to SyncDirtyAndCleanImages.
 */
package com.daldalin.mycity.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.syncing.SyncDirtyAndCleanImages;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
	public void onReceive(final Context context, final Intent intent) {
		boolean status = NetworkUtil.isConnected(context);
		if (status&&CommonUtility.isNetworkAvailable(context)) {
			Intent _intent = new Intent(context, SyncDirtyAndCleanImages.class);
			context.sendBroadcast(_intent);
		}

	}
}
