/*
 * Uploads the first tbl_clean_city record that has no server id and is still offline, sending all
 * of its columns in one request to the combined dirty-and-clean endpoint. The constructor reads
 * the database and builds the parameter list on the calling thread, and doInBackground only posts
 * that list. onPostExecute stores the returned CleanPID, coordinates and synced flag using the
 * adapter opened in the constructor, then broadcasts to SyncDirtyAndCleanImages for the next
 * record.
 */
package com.daldalin.mycity.safecleancity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.database.DBAdapter;
import com.daldalin.mycity.network.WebserviceClass;
import com.daldalin.mycity.syncing.SyncDirtyAndCleanImages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncImageBothDirtyAndCleanAtOneTime extends AsyncTask<Void, JSONObject, JSONObject> {

	Context 	_context;
	WebserviceClass _webServiceClass;
	List<NameValuePair> 	_nameValuePair;
	DBAdapter 	_adapter;
	/**
	 * _offlineIdForImage holds the row's off_CleanPID and keys the update after the reply; it
	 * stays null when no row is pending.
	 */
	String 	_offlineIdForImage;
	public SyncImageBothDirtyAndCleanAtOneTime(Context _context){
			this._context = _context;
			_webServiceClass = new WebserviceClass();
			_nameValuePair = new ArrayList<NameValuePair>();
			_adapter = new DBAdapter(this._context);
			_adapter.open();
			// Only the first matching row is sent on each run, and each reply triggers another
			// pass for the next row.
			ArrayList<HashMap<String, String>> _hash = _adapter.getAllRecordsByQuery("Select * from tbl_clean_city where CleanPID = 0 and is_offline = 1");
			if(_hash!=null && _hash.size() >0 ){
				_nameValuePair.clear();
				_nameValuePair.add(new BasicNameValuePair("userid", CommonUtility.getUserId(this._context)));
				_nameValuePair.add(new BasicNameValuePair("authcode", CommonUtility.getAuthCode(this._context)));
				for (Map.Entry<String, String> e : _hash.get(0).entrySet()) {
					// off_CleanPID is sent once, by the else below
					if (e.getKey().equals("off_CleanPID")){
						_offlineIdForImage = e.getValue();
					}
					
					if (e.getKey().equals("WardName")){
						// Ward name is sent as its WardPID; quotes are escaped for the SQL literal
						_nameValuePair.add(new BasicNameValuePair(e.getKey(), _adapter.getSingleValue("tbl_wards", "WardPID", "WardName = '"+String.valueOf(e.getValue()).replace("'", "''")+"'")));
					}else{
						_nameValuePair.add(new BasicNameValuePair(e.getKey(), e.getValue()));
					}
				}
			}
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
			// An empty list means no row was pending, so no request is made, and the null result
			// skips the rebroadcast.
			if(_nameValuePair!=null && _nameValuePair.size() > 0){
				return _webServiceClass.callWebservice(_context, "addcleandirtyimage", _nameValuePair);		
			}else{
				return null;
			}
		
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Missing keys in the reply stop the update, but the broadcast below still runs.
		if(result!=null){
				ContentValues _contentValue = new ContentValues();
				try {
					_contentValue.put("CleanPID",result.getInt("CleanPID"));
					_contentValue.put("Longitude",result.getString("Longitude"));
					_contentValue.put("Latitude",result.getString("Latitude"));
					_contentValue.put("is_offline", "0");
					_adapter.updateData("tbl_clean_city",_contentValue,"off_CleanPID = "+_offlineIdForImage);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent _intent = new Intent(_context,
						SyncDirtyAndCleanImages.class);
				_context.sendBroadcast(_intent);
				Log.i("Anish", "Call Again "+ "Both Image SyncDirtyAndCleanImages");
			
			
		}else{
			// No rebroadcast happens here, so a failed or empty run ends the chain until something
			// else triggers SyncDirtyAndCleanImages.
			Log.i("Anish", "Dont Call Any Thing "+ "Both Image");
		}
	}
}
