/*
 * When the receiver fires and the device is online, this fetches the user, ward and zone lists
 * from the server and upserts them into local tables. onReceive stores the context in a field that
 * the inner task reads in every phase. onPreExecute builds the credential parameters and the
 * adapter on the UI thread, doInBackground makes the blocking web call, and onPostExecute writes
 * the three arrays. Nothing is retried when offline or on failure.
 */
package com.daldalin.mycity.syncing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.database.DBAdapter;
import com.daldalin.mycity.network.WebserviceClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SynInspectorDataInBackground extends BroadcastReceiver {

	Context _context;
	DBAdapter _dbAdapter;

	@Override
	public void onReceive(Context context, Intent intent) {
		_context = context;
		// Offline broadcasts are dropped: no task starts and nothing is scheduled for later.
		if (CommonUtility.isNetworkAvailable(context))
			new GetInspectorDataFromServer().execute();

	}

	public class GetInspectorDataFromServer extends AsyncTask<Void, JSONObject, JSONObject> {

		WebserviceClass _webserviceclass;
		List<NameValuePair> _nameValuePair;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_nameValuePair = new ArrayList<NameValuePair>();
			_webserviceclass = new WebserviceClass();
			// _dbAdapter is a field of the outer receiver, so onPostExecute writes through the
			// adapter created here.
			_dbAdapter = new DBAdapter(_context);

			_nameValuePair.clear();
			_nameValuePair.add(new BasicNameValuePair("userid", CommonUtility.getUserId(_context)));
			_nameValuePair.add(new BasicNameValuePair("authcode", CommonUtility.getAuthCode(_context)));

		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			return _webserviceclass.callWebservice(_context, "zonewardandcleanerlist", _nameValuePair);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			_dbAdapter.open();

			if (result != null) {
				try {

					// Only a result code of 1 writes data. A missing "result" key throws
					// JSONException, which is logged and skips all three writes.
					if (result.getInt("result") == 1) {

						// Each array is upserted by its key column, e.g. userlist by user_id. If a
						// later array is missing, the earlier ones stay written, because the
						// exception is caught only after them.
						_dbAdapter.insertUpdateByJsonArray(result.getJSONArray("userlist"), "tbl_users", "user_id");
						_dbAdapter.insertUpdateByJsonArray(result.getJSONArray("wardlist"), "cc_wards", "ward_pid");
						_dbAdapter.insertUpdateByJsonArray(result.getJSONArray("zonelist"), "cc_zone", "zone_id");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Reached on every path, including a null result, so the adapter opened above is
			// always closed.
			_dbAdapter.close();
		}
	}
}
