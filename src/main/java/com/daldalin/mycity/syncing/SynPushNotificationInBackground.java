/*
 * Registers the device for push messages and reports its registration id to the server. The
 * constructor does all the work: it checks the device and manifest, starts registration and caches
 * the current id in the global string GCMKEYFORPUSHNOTIFICATION. The inner task reads that cached
 * id in onPreExecute, clears it, and sends it with the user id and auth code. It stores the id
 * echoed back only when the server answers with result 1. When offline, the cached id is cleared
 * and nothing is sent.
 */
package com.daldalin.mycity.syncing;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.database.DBAdapter;
import com.daldalin.mycity.network.WebserviceClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SynPushNotificationInBackground {

	Context _context;
	WebserviceClass webserviceClass;
	DBAdapter mDbHelper;

	public SynPushNotificationInBackground(Context context) {
		_context = context;
		callGCMWebservice();
	}

	private void callGCMWebservice() {
		GCMRegistrar.checkDevice(_context);
		GCMRegistrar.checkManifest(_context);
		GCMRegistrar.register(_context, "YOUR_GCM_SENDER_ID");
		// GCMRegistrar registration completes asynchronously, so the id read right after
		// register(...) may still be empty on a first run.
		CommonUtility.setGlobalString(_context, "GCMKEYFORPUSHNOTIFICATION", GCMRegistrar.getRegistrationId(_context));

		if (CommonUtility.isNetworkAvailable(_context)) {
			new CallPushNotificationWebservice().execute();
		} else {
			// With no network there is no upload, and the key is left empty rather than holding an
			// id the server has not confirmed.
			CommonUtility.setGlobalString(_context, "GCMKEYFORPUSHNOTIFICATION", "");
		}

	}

	public class CallPushNotificationWebservice extends AsyncTask<Void, JSONObject, JSONObject> {

		List<NameValuePair> _nameValuePair;
		WebserviceClass _webServiceCall;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_nameValuePair = new ArrayList<NameValuePair>();
			_webServiceCall = new WebserviceClass();

			_nameValuePair.add(new BasicNameValuePair("device_registration_id",CommonUtility.getGlobalString(_context,"GCMKEYFORPUSHNOTIFICATION")));
			_nameValuePair.add(new BasicNameValuePair("userid",CommonUtility.getUserId(_context)));
			_nameValuePair.add(new BasicNameValuePair("authcode", CommonUtility.getAuthCode(_context)));
			// Cleared after the id is copied into the request, so the key holds an id again only
			// once the server confirms it in onPostExecute.
			CommonUtility.setGlobalString(_context, "GCMKEYFORPUSHNOTIFICATION", "");
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			return _webServiceCall.callWebserviceforAppSyncing(_context, "updatedeviceregistrationid",_nameValuePair);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (result != null) {
				try {

					// Any other result code, a null response or a JSON error leaves the key empty.
					// Only the server's device_registration_id is ever stored back.
					if (result.getInt("result") == 1) {
						CommonUtility.setGlobalString(_context, "GCMKEYFORPUSHNOTIFICATION",result.getString("device_registration_id"));
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}
	}

}
