/*
 * Stand-in for Google Cloud Messaging's GCMRegistrar (com.google.android.gcm), which is not served.
 * register() makes a registration id on the device, keeps it in SharedPreferences and hands it to
 * the app's GCMIntentService as a registration intent.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * Every device can take messages from this stand-in, so there is nothing to refuse.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * Throws IllegalStateException when the manifest does not declare the service that
	 * registration intents go to.
	 */
	public static void checkManifest(Context context) {
		try {
			// Only the service is looked up here. The library's checkManifest checks the app's
			// permissions and broadcast receivers.
			context.getPackageManager().getServiceInfo(serviceComponent(context), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("No service " + serviceComponent(context).getClassName()
					+ " declared in the manifest");
		}
	}

	public static void register(Context context, String... senderIds) {
		String registrationId = UUID.randomUUID().toString();
		getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();

		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setComponent(serviceComponent(context));
		intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
		context.startService(intent);
	}

	public static String getRegistrationId(Context context) {
		// This returns whatever register last stored. The library's getRegistrationId gives an
		// empty id after an app update.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	private static ComponentName serviceComponent(Context context) {
		return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
