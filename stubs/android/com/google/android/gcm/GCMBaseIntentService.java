/*
 * Stand-in for Google Cloud Messaging's GCMBaseIntentService (com.google.android.gcm), which is not
 * served. A registration intent reaches onRegistered with its id; a received-message intent
 * reaches onMessage, its extras being the message.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		// Every registration intent goes to onRegistered here, so onError and onUnregistered are
		// never called. The library first checks the intent for an error or an unregistration.
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			onRegistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			onMessage(context, intent);
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);
}
