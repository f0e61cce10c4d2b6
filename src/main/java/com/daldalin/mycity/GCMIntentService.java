/*
 * Receives push messages and registration callbacks from the GCM base service and keeps the local
 * tables tbl_clean_city and cc_clean_image in step with the server. onMessage checks the intent
 * for several independent keys. Some keys change local rows or stored strings directly.
 * ASSIGNED_IMAGE and CLEANER_CLEAN_DIRTY_IMAGE start AsyncTasks that fetch one record by id and
 * insert it, then pass its Base64 image to a SaveXToSDCard method. That method writes a PNG under
 * Pictures/99MyCity and replaces the stored image field with the file path. Open list screens
 * learn of changes through a broadcast whose action is the activity's class name and whose RESULT
 * extra is 1 or 2, and onRegistered stores the registration id and starts
 * CallPushNotificationWebservice to report it.
 */
package com.daldalin.mycity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.dashboard.ProjectDashboardActivity;
import com.daldalin.mycity.database.DBAdapter;
import com.daldalin.mycity.network.WebserviceClass;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Log tag shared by most log calls here; the image-save catch blocks log under SaveFile
	 * instead.
	 */
	private final static String		TAG			= "99mycity";
	
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * This function is called on error.
	 * 
	 * @param context
	 * @param errorId
	 */
	@Override
	protected void onError( Context context, String errorId )
	{
	}

	/**
	 * This function is called when a message was sent from the App Server. extras can contain custom parameters.
	 * 
	 * @param context
	 * @param intent
	 */
	@SuppressLint( "InlinedApi" )
	@Override
	protected void onMessage( Context context, Intent intent )
	{
		Log.i( TAG, "RECIEVED A MESSAGE " + intent.getStringExtra( "data" ) );
		// Each key checked below is handled on its own, so one message carrying several keys runs
		// every matching block, in this order.
		String _message = null, _messageType = null;
		// RESET_ALL sets every image marked Good back to Bad and deletes clean-image rows whose
		// is_offline is 0, keeping rows with any other is_offline value. It then blanks
		// MAX_CLEAN_ID, so the next clean-image insert takes its key from the local maximum alone.
		if(intent.getStringExtra("RESET_ALL") != null) {
			
			// Code for reseting all data of app to its defaults
			_message = intent.getStringExtra("message");
			_messageType = intent.getStringExtra( "message" );
			DBAdapter _adapter = new DBAdapter(GCMIntentService.this);
			_adapter.open();
			
			ContentValues _contentValue = new ContentValues();
			_contentValue.put("ImageStatus", "Bad");
			_adapter.updateData("tbl_clean_city", _contentValue, "ImageStatus = 'Good'");
			
			_adapter.deleteData("cc_clean_image", "is_offline = 0");
			_adapter.close();
			CommonUtility.setGlobalString(GCMIntentService.this, "MAX_CLEAN_ID", "");
			
			// getRunningTasks(1) returns at most the most recent task, and its topActivity is the
			// screen in front, so the refresh broadcast, here with RESULT 2, goes out only when
			// ComplaintListActivity is showing.
			ActivityManager _activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> _listOfTask = _activityManager.getRunningTasks(1);
			for (RunningTaskInfo _getTask : _listOfTask) {
				if (_getTask.topActivity.getClassName().equals("com.daldalin.mycity.safecleancity.ComplaintListActivity")) {
					Intent _intent = new Intent("com.daldalin.mycity.safecleancity.ComplaintListActivity");
					_intent.putExtra("RESULT", 2);
					sendBroadcast(_intent);
				}
			}
		}
		// The new value is only stored under VERSION_CHANGED_1; nothing in this class acts on it
		// further.
		if(intent.getStringExtra("VERSION_CHANGED") != null) {
			CommonUtility.setGlobalString(GCMIntentService.this, "VERSION_CHANGED_1", intent.getStringExtra("VERSION_CHANGED"));
		}
		// CLEANER_CLEAN_DIRTY_IMAGE carries a clean image id; the record is fetched only when a
		// network is available, otherwise this part of the message is dropped.
		if(intent.getStringExtra("CLEANER_CLEAN_DIRTY_IMAGE") != null){
			Log.i("99mycity", "Cleaner Clean Image " + intent.getStringExtra("CLEANER_CLEAN_DIRTY_IMAGE"));
			if(CommonUtility.isNetworkAvailable(this)) {
				new CallAssignCleanImageWebservice().execute(intent.getStringExtra("CLEANER_CLEAN_DIRTY_IMAGE").toString());
			}
		}
		if(intent.getStringExtra("ASSIGNED_IMAGE") != null){
			DBAdapter _adapter = new DBAdapter(GCMIntentService.this);
			_adapter.open();
			// The fetch is skipped when a row with this CleanPID already exists, so a repeated
			// ASSIGNED_IMAGE push does not insert a duplicate. sqlEscapeString wraps the id in
			// single quotes and doubles any inner quote, e.g. 12 becomes '12'.
			int _countOfImage = _adapter.getRecordCount("tbl_clean_city", "CleanPID", "CleanPID = " + DatabaseUtils.sqlEscapeString(intent.getStringExtra("ASSIGNED_IMAGE").toString()));
			if(_countOfImage <= 0) {
				if(CommonUtility.isNetworkAvailable(this)) {
					new CallAssignDirtyImageWebservice().execute(intent.getStringExtra("ASSIGNED_IMAGE").toString());
				}
			}
			// This adapter is closed before the task finishes; the task opens its own adapter
			// later, in onPostExecute.
			_adapter.close();
		}
		if(intent.getStringExtra("USER_ROLE") != null) {
			CommonUtility.setGlobalString(GCMIntentService.this, "USER_ROLE", intent.getStringExtra("USER_ROLE"));
			Intent _intent = new Intent(GCMIntentService.this, ProjectDashboardActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context, and
			// CLEAR_TASK discards the existing task so the dashboard is rebuilt under the new
			// role.
			_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(_intent);
			// Only the text User Role Changed shapes the notification; tapping it opens the
			// dashboard through the intent that generateNotification builds itself.
			generateNotification(getApplicationContext(), "User Role Changed", intent.getType(), "1", _intent);
		}
		if(intent.getStringExtra("UNASSIGNED_IMAGE") != null){
			DBAdapter _adapter = new DBAdapter(GCMIntentService.this);
			_adapter.open();
			// UNASSIGNED_IMAGE removes the dirty record and the clean-image rows linked to it by
			// dirty_id, keeping those whose is_offline is not 0. DirtyListActivity or
			// ComplaintListActivity, whichever is in front, is then told to reload with RESULT 1.
			_adapter.deleteData("tbl_clean_city", "CleanPID = " + DatabaseUtils.sqlEscapeString(intent.getStringExtra("UNASSIGNED_IMAGE")));
			_adapter.deleteData("cc_clean_image", "dirty_id = " + DatabaseUtils.sqlEscapeString(intent.getStringExtra("UNASSIGNED_IMAGE")) + " AND is_offline = 0");
			_adapter.close();
			ActivityManager _activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> _listOfTask = _activityManager.getRunningTasks(1);
			for (RunningTaskInfo _getTask : _listOfTask) {
				if (_getTask.topActivity.getClassName().equals("com.daldalin.mycity.safecleancity.DirtyListActivity")) {
					Toast.makeText(GCMIntentService.this, "Image Unassigned.", Toast.LENGTH_LONG).show();
					Intent _intent = new Intent("com.daldalin.mycity.safecleancity.DirtyListActivity");
					_intent.putExtra("RESULT", 1);
					sendBroadcast(_intent);
				}
				if (_getTask.topActivity.getClassName().equals("com.daldalin.mycity.safecleancity.ComplaintListActivity")) {
					Toast.makeText(GCMIntentService.this, "Image Unassigned.", Toast.LENGTH_LONG).show();
					Intent _intent = new Intent("com.daldalin.mycity.safecleancity.ComplaintListActivity");
					_intent.putExtra("RESULT", 1);
					sendBroadcast(_intent);
				}
			}
		}
		return;
	}

	/**
	 * Posts a notification titled with the app name that opens ProjectDashboardActivity. Its ID is
	 * always 0, so each new notification replaces the one before.
	 */
	private static void		generateNotification( Context context, String message, String _messageType, String _message, Intent intent )
	{
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
		Notification notification = new Notification( icon, message, when );
		final int		assignNotificationID	= 0;
		String			title					= context.getString( R.string.app_name );
		Intent			notificationIntent  	= new Intent(context, ProjectDashboardActivity.class);
		Log.d(TAG, "push notification message "+ message);
		// SINGLE_TOP with CLEAR_TOP reuses a dashboard already on the back stack instead of
		// stacking a second copy above it.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With request code 0 and flags 0, an existing matching PendingIntent is returned
		// unchanged instead of a new one being made.
		PendingIntent	pendingIntent			= PendingIntent.getActivity( context, 0, notificationIntent, 0 );
		notification.setLatestEventInfo( context, title, message, pendingIntent );
		// AUTO_CANCEL removes the notification once it is tapped; sound and vibration use the
		// system defaults.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notificationManager.notify(assignNotificationID, notification);
	}

	/**
	 * This function is called when we unregister the device
	 * 
	 * @param context
	 * @param registrationId
	 */
	@Override
	protected void onUnregistered( Context context, String registrationId ) {

	}

	/**
	 * This function is called when we register the device
	 * 
	 * @param context
	 * @param registrationId
	 */
	@Override
	protected void onRegistered( Context context, String registrationId )
	{
		Log.i( TAG, "Device registered" );
		// The id is stored before the upload task runs because CallPushNotificationWebservice
		// reads it back from the stored strings in onPreExecute. Without a network it is cleared
		// again, so no id is kept from this registration.
		CommonUtility.setGlobalString(GCMIntentService.this, "GCMKEYFORPUSHNOTIFICATION", registrationId);
		if(CommonUtility.isNetworkAvailable(this)) {
			new CallPushNotificationWebservice().execute();
		} else {
			CommonUtility.setGlobalString(GCMIntentService.this, "GCMKEYFORPUSHNOTIFICATION", "");
		}
	}
	
	

	/**
	 * Sends the stored registration id, with the user id and auth code, to
	 * updatedeviceregistrationid. The stored id is cleared before the call and written back only
	 * when the reply has result 1, taking the server's device_registration_id field; a null reply,
	 * another result or a JSON error leave it cleared.
	 */
	public class CallPushNotificationWebservice extends AsyncTask<Void, JSONObject, JSONObject> {
		WebserviceClass _webServiceCall;
		List<NameValuePair> _nameValuePair;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Parameters are built in onPreExecute, on the thread that called execute, so the id
			// is read here before the clearing step at the end of this method.
			_nameValuePair = new ArrayList<NameValuePair>();
			_webServiceCall = new WebserviceClass();
			_nameValuePair.add(new BasicNameValuePair("device_registration_id", CommonUtility.getGlobalString(GCMIntentService.this, "GCMKEYFORPUSHNOTIFICATION")));
			_nameValuePair.add(new BasicNameValuePair("userid", CommonUtility.getUserId(GCMIntentService.this)));
			_nameValuePair.add(new BasicNameValuePair("authcode", CommonUtility.getAuthCode(GCMIntentService.this)));
			CommonUtility.setGlobalString(GCMIntentService.this, "GCMKEYFORPUSHNOTIFICATION", "");
		}
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			
			// Runs off the main thread; the returned JSON, or null, is handed to onPostExecute.
			return _webServiceCall.callWebserviceforAppSyncing(GCMIntentService.this, "updatedeviceregistrationid", _nameValuePair);
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(result != null) {
				try {
					if(result.getInt("result") == 1) {
						CommonUtility.setGlobalString(GCMIntentService.this, "GCMKEYFORPUSHNOTIFICATION", result.getString("device_registration_id"));
					}
				} catch (JSONException e) {
					// A reply without a numeric result or without device_registration_id throws
					// JSONException, which is only printed.
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Fetches the full dirty record for one CleanPID from getalldirtydatabydirtyid and inserts the
	 * first element of its data array into tbl_clean_city, then saves its Base64 DirtyImage to a
	 * file. Further elements in data are not read.
	 */
	public class CallAssignDirtyImageWebservice extends AsyncTask<String, JSONObject, JSONObject>{
		WebserviceClass _webServiceCall;
		List<NameValuePair> _nameValuePair;
		/**
		 * Created together with the task but opened only in onPostExecute, and only when data
		 * holds at least one element.
		 */
		DBAdapter _dbAdapter = new DBAdapter(GCMIntentService.this);
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_nameValuePair = new ArrayList<NameValuePair>();
			_webServiceCall = new WebserviceClass();
			_nameValuePair.add(new BasicNameValuePair("userid", CommonUtility.getUserId(GCMIntentService.this)));
			_nameValuePair.add(new BasicNameValuePair("authcode", CommonUtility.getAuthCode(GCMIntentService.this)));
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			// The id is added here rather than in onPreExecute because only doInBackground
			// receives the execute arguments.
			_nameValuePair.add(new BasicNameValuePair("CleanPID",	params[0]));
			return _webServiceCall.callWebserviceforAppSyncing(GCMIntentService.this, "getalldirtydatabydirtyid", _nameValuePair);
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(result != null) {
				try {
					if(result.getInt("result") == 1){
						if(result.getJSONArray("data") != null && result.getJSONArray("data").length() > 0) {
							
							_dbAdapter.open();
							_dbAdapter.open();
							ContentValues _contentValue = new ContentValues();
							// The local key is one above the value getMaxColumnDataFromTable
							// returns, e.g. 7 when it returns 6. The server fields are copied as
							// received, CleanImage starts empty and is_offline is 0.
							_contentValue.put("off_CleanPID", _dbAdapter.getMaxColumnDataFromTable("off_CleanPID", "tbl_clean_city") + 1);
							_contentValue.put("CleanPID", result.getJSONArray("data").getJSONObject(0).getString("CleanPID"));
							_contentValue.put("WardName", result.getJSONArray("data").getJSONObject(0).getString("WardName"));
							_contentValue.put("ImageStatus", result.getJSONArray("data").getJSONObject(0).getString("ImageStatus"));
							_contentValue.put("Longitude", result.getJSONArray("data").getJSONObject(0).getString("Longitude"));
							_contentValue.put("Latitude", result.getJSONArray("data").getJSONObject(0).getString("Latitude"));
							_contentValue.put("DirtyImage", result.getJSONArray("data").getJSONObject(0).getString("DirtyImage"));
							_contentValue.put("Address", result.getJSONArray("data").getJSONObject(0).getString("Address"));
							_contentValue.put("ImageTitle", result.getJSONArray("data").getJSONObject(0).getString("ImageTitle"));
							_contentValue.put("CityID", result.getJSONArray("data").getJSONObject(0).getString("CityID"));
							_contentValue.put("AddedDateDirty", result.getJSONArray("data").getJSONObject(0).getString("AddedDateDirty"));
							_contentValue.put("AddedDateClean", result.getJSONArray("data").getJSONObject(0).getString("AddedDateClean"));
							_contentValue.put("UpdatedDate", result.getJSONArray("data").getJSONObject(0).getString("UpdatedDate"));
							_contentValue.put("UserID", result.getJSONArray("data").getJSONObject(0).getString("UserID"));
							_contentValue.put("CleanImage", "");
							_contentValue.put("Status", result.getJSONArray("data").getJSONObject(0).getString("Status"));
							_contentValue.put("is_offline", "0");
							// When insertData returns -1 the image is not saved. After a
							// successful insert the maximum off_CleanPID is the key just assigned,
							// so the file path lands on this new row, and the DirtyImageURL string
							// becomes the file name.
							if(_dbAdapter.insertData("tbl_clean_city", _contentValue) != -1){
								if(result.getJSONArray("data").getJSONObject(0).getString("DirtyImage") != null && !result.getJSONArray("data").getJSONObject(0).getString("DirtyImage").equals("")) {
									SaveDirtyImageToSDCard(result.getJSONArray("data").getJSONObject(0).getString("DirtyImage"), result.getJSONArray("data").getJSONObject(0).getString("DirtyImageURL").toString(), String.valueOf(_dbAdapter.getMaxColumnDataFromTable("off_CleanPID", "tbl_clean_city")));
								}
							}
							_dbAdapter.close();
						}
					}
				} catch (JSONException e) {
					// A missing field in the first data element throws here, after the adapter was
					// opened, and is only printed.
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Decodes a Base64 image and writes it as PNG under Pictures/99MyCity, named by photo_id. It
	 * points tbl_clean_city.DirtyImage for the row with off_CleanPID equal to _offId at that path
	 * and refreshes an open list screen. Every exception is caught and logged, so callers never
	 * see a failure.
	 */
	void SaveDirtyImageToSDCard(String Image, String photo_id, String _offId) {
		 try {
			 // Flag 0 is Base64.DEFAULT. If the bytes do not form a bitmap, decodeStream gives
			 // null and the method returns before touching the database, so the row keeps the
			 // Base64 text.
			 byte[] pdfAsBytes = Base64.decode(Image, 0);
			 InputStream is = new ByteArrayInputStream(pdfAsBytes);
			 Bitmap image = BitmapFactory.decodeStream(is);
			 if (image == null) {
				 return;
			 }
			 
			 
			 String mFilePath;
			 File mediaStorageDir = new File(
					 Environment
					 .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					 "99MyCity");  
			 // Create a storage directory if it does not exist
			 if (!mediaStorageDir.exists()) {
				 // mkdir creates only the last directory level below the public Pictures
				 // directory.
				 mediaStorageDir.mkdir();
			 }
			 mFilePath = mediaStorageDir + "/" + photo_id;

			 File filepath;
			 filepath = new File(mFilePath);
			 FileOutputStream fos = new FileOutputStream(filepath);
	 
			 // Both branches store the path in DirtyImage and, when DirtyListActivity or
			 // ComplaintListActivity is in front, show a toast and broadcast RESULT 1; they differ
			 // only in the toast text.
			 if (!filepath.exists()) {
				 filepath.createNewFile();
				 ContentValues _contentValue = new ContentValues();
				 _contentValue.put("DirtyImage", mFilePath);
				 DBAdapter _dbAdapter = new DBAdapter(GCMIntentService.this);
				 _dbAdapter.open();
				 _dbAdapter.updateData("tbl_clean_city", _contentValue, "off_CleanPID =" + _offId);
				 _dbAdapter.close();
				 
				 ActivityManager _activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				 List<RunningTaskInfo> _listOfTask = _activityManager.getRunningTasks(1);
				 for (RunningTaskInfo _getTask : _listOfTask) {
					 if (_getTask.topActivity.getClassName().equals("com.daldalin.mycity.safecleancity.DirtyListActivity")) {
						 Toast.makeText(GCMIntentService.this, "New Image Synced", Toast.LENGTH_SHORT).show();
						 Intent _intent = new Intent("com.daldalin.mycity.safecleancity.DirtyListActivity");
						 _intent.putExtra("RESULT", 1);
						 sendBroadcast(_intent);
					 }
					 
					 if (_getTask.topActivity.getClassName().equals("com.daldalin.mycity.safecleancity.ComplaintListActivity")) {
						 Toast.makeText(GCMIntentService.this, "New Image Synced", Toast.LENGTH_SHORT).show();
						 Intent _intent = new Intent("com.daldalin.mycity.safecleancity.ComplaintListActivity");
						 _intent.putExtra("RESULT", 1);
						 sendBroadcast(_intent);
					 }
				 }
			 } else {
				 ContentValues _contentValue = new ContentValues();
				 _contentValue.put("DirtyImage", mFilePath);
				 DBAdapter _dbAdapter = new DBAdapter(GCMIntentService.this);
				 _dbAdapter.open();
				 _dbAdapter.updateData("tbl_clean_city", _contentValue, "off_CleanPID =" + _offId);
				 _dbAdapter.close();
				 
				 ActivityManager _activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				 List<RunningTaskInfo> _listOfTask = _activityManager.getRunningTasks(1);
				 for (RunningTaskInfo _getTask : _listOfTask) {
					 if (_getTask.topActivity.getClassName().equals("com.daldalin.mycity.safecleancity.DirtyListActivity")) {
						 Toast.makeText(GCMIntentService.this, "New Dirty Image Assigned.", Toast.LENGTH_LONG).show();
						 Intent _intent = new Intent("com.daldalin.mycity.safecleancity.DirtyListActivity");
						 _intent.putExtra("RESULT", 1);
						 sendBroadcast(_intent);
					 }
					 
					 if (_getTask.topActivity.getClassName().equals("com.daldalin.mycity.safecleancity.ComplaintListActivity")) {
						 Toast.makeText(GCMIntentService.this, "New Dirty Image Assigned.", Toast.LENGTH_LONG).show();
						 Intent _intent = new Intent("com.daldalin.mycity.safecleancity.ComplaintListActivity");
						 _intent.putExtra("RESULT", 1);
						 sendBroadcast(_intent);
					 }
				 }
			 }
			 // PNG is lossless, so the quality value 100 has no effect and the bitmap is written
			 // at full size.
			 image.compress(CompressFormat.PNG, 100, fos);
	 
			 is.close(); 
			 // recycle frees the bitmap's pixel memory, so image must not be used after this
			 // point.
			 image.recycle();
			 fos.flush();
			 fos.close();
			 // The media-scanner broadcast adds the written file to the gallery index.
			 sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(filepath)));
		} catch (Exception e) {
			Log.v("SaveFile", e + "");
		}
	}



	/**
	 * Fetches a clean-image record by clean_img_pid from getallcleandatabycleanid. If
	 * cc_clean_image already holds a row for its dirty_id, only clean_image and two flags are
	 * refreshed. Otherwise a full row is inserted, the linked dirty record is marked Good and the
	 * image is saved to a file.
	 */
	public class CallAssignCleanImageWebservice extends AsyncTask<String, JSONObject, JSONObject>{
		WebserviceClass _webServiceCall;
		List<NameValuePair> _nameValuePair;
		DBAdapter _dbAdapter = new DBAdapter(GCMIntentService.this);
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_nameValuePair = new ArrayList<NameValuePair>();
			_webServiceCall = new WebserviceClass();
			_nameValuePair.add(new BasicNameValuePair("userid", CommonUtility.getUserId(GCMIntentService.this)));
			_nameValuePair.add(new BasicNameValuePair("authcode", CommonUtility.getAuthCode(GCMIntentService.this)));
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			// The single execute argument is the clean image id taken from the push message.
			_nameValuePair.add(new BasicNameValuePair("clean_img_pid", params[0]));
			return _webServiceCall.callWebserviceforAppSyncing(GCMIntentService.this, "getallcleandatabycleanid", _nameValuePair);
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if(result != null){
					if(result.getInt("result") == 1) {
						if(result.getJSONArray("data") != null && result.getJSONArray("data").length() > 0) {
							Log.i("99mycity", "Cleaner Data " + result.getJSONArray("data"));
							ContentValues _contentValue = new ContentValues();
							_dbAdapter.open();
							
							// This count picks between updating the existing clean-image row and
							// inserting a new one, so this path never adds a second row for a
							// dirty_id it already holds.
							int _checkForSpecialChange = _dbAdapter.getRecordCount("cc_clean_image", "dirty_id", "dirty_id = " + DatabaseUtils.sqlEscapeString(result.getJSONArray("data").getJSONObject(0).getString("dirty_id")));
							
							if(_checkForSpecialChange > 0) {
								// On the update path clean_image keeps the server value as
								// received, and no file is written.
								_contentValue.put("clean_image", result.getJSONArray("data").getJSONObject(0).getString("clean_image"));
								_contentValue.put("is_offline", "0");
								_contentValue.put("clean_uploaded", "0");
								_dbAdapter.updateData("cc_clean_image", _contentValue, "dirty_id = " + DatabaseUtils.sqlEscapeString(result.getJSONArray("data").getJSONObject(0).getString("dirty_id")));
							} else {
								
								// The new local key is one above the larger of MAX_CLEAN_ID and
								// the local maximum. Example: MAX_CLEAN_ID 40 with local maximum
								// 25 gives 41, while local maximum 50 gives 51. An unset, empty or
								// null-text MAX_CLEAN_ID, as after RESET_ALL, gives local maximum
								// plus one.
								if(CommonUtility.getGlobalString(GCMIntentService.this, "MAX_CLEAN_ID") != null && !CommonUtility.getGlobalString(GCMIntentService.this, "MAX_CLEAN_ID").equals("") && !CommonUtility.getGlobalString(GCMIntentService.this, "MAX_CLEAN_ID").equals("null")) {
									if(_dbAdapter.getMaxColumnDataFromTable("off_clean_img_pid", "cc_clean_image") < Integer.valueOf(CommonUtility.getGlobalString(GCMIntentService.this, "MAX_CLEAN_ID"))) {
										_contentValue.put("off_clean_img_pid", Integer.valueOf(CommonUtility.getGlobalString(GCMIntentService.this, "MAX_CLEAN_ID")) + 1);
									} else {
										_contentValue.put("off_clean_img_pid", _dbAdapter.getMaxColumnDataFromTable("off_clean_img_pid", "cc_clean_image") + 1);
									}
								} else {
									_contentValue.put("off_clean_img_pid", _dbAdapter.getMaxColumnDataFromTable("off_clean_img_pid", "cc_clean_image") + 1);
								}
								// off_CleanPID links this row to the local dirty record whose
								// server CleanPID equals the dirty_id.
								_contentValue.put("off_CleanPID", _dbAdapter.getSingleValue("tbl_clean_city", "off_CleanPID", "CleanPID = " + DatabaseUtils.sqlEscapeString(result.getJSONArray("data").getJSONObject(0).getString("dirty_id"))));
								_contentValue.put("clean_img_pid", result.getJSONArray("data").getJSONObject(0).getString("clean_img_pid"));
								_contentValue.put("dirty_id", result.getJSONArray("data").getJSONObject(0).getString("dirty_id"));
								_contentValue.put("user_id", result.getJSONArray("data").getJSONObject(0).getString("user_id"));
								_contentValue.put("latitude", result.getJSONArray("data").getJSONObject(0).getString("latitude"));
								_contentValue.put("longitude", result.getJSONArray("data").getJSONObject(0).getString("longitude"));
								_contentValue.put("address", result.getJSONArray("data").getJSONObject(0).getString("address"));
								_contentValue.put("city_id", result.getJSONArray("data").getJSONObject(0).getString("city_id"));
								_contentValue.put("clean_image", result.getJSONArray("data").getJSONObject(0).getString("clean_image"));
								_contentValue.put("create_date", result.getJSONArray("data").getJSONObject(0).getString("create_date"));
								_contentValue.put("update_date", result.getJSONArray("data").getJSONObject(0).getString("update_date"));
								_contentValue.put("verify_image", result.getJSONArray("data").getJSONObject(0).getString("verify_image"));
								_contentValue.put("verify_date", result.getJSONArray("data").getJSONObject(0).getString("verify_date"));
								_contentValue.put("is_offline", "0");
								// Only a successful insert marks the dirty record Good and saves
								// the file. The clean_img_pid passed as the third argument selects
								// the row that receives the file path.
								if(_dbAdapter.insertData("cc_clean_image", _contentValue) != -1) {
									ContentValues _contentValueToUpdate = new ContentValues();
									_contentValueToUpdate.put("ImageStatus", "Good");
									_dbAdapter.updateData("tbl_clean_city", _contentValueToUpdate, "CleanPID = " + DatabaseUtils.sqlEscapeString(result.getJSONArray("data").getJSONObject(0).getString("dirty_id")));
									SaveCleanImageToSDCard(result.getJSONArray("data").getJSONObject(0).getString("clean_image"), result.getJSONArray("data").getJSONObject(0).getString("clean_image_url"), result.getJSONArray("data").getJSONObject(0).getString("clean_img_pid"));
								}
							}
							// Reached only when data was non-empty; a JSONException thrown above
							// skips this close.
							_dbAdapter.close();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the same decode-and-write steps as SaveDirtyImageToSDCard. The path goes to
	 * cc_clean_image.clean_image for the row whose clean_img_pid equals _offId, and only
	 * ComplaintListActivity is refreshed.
	 */
	void SaveCleanImageToSDCard(String Image, String photo_id, String _offId)
	{
	 try {
	 byte[] pdfAsBytes = Base64.decode(Image, 0);
	 InputStream is = new ByteArrayInputStream(pdfAsBytes);
	 Bitmap image = BitmapFactory.decodeStream(is);
	 if (image == null) {
		 return;
	 }
	 
	 
	 String mFilePath;
	 File mediaStorageDir = new File(
	 Environment
	 .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
	 "99MyCity");  
	 // Create a storage directory if it does not exist
	 if (!mediaStorageDir.exists()) {
	 mediaStorageDir.mkdir();
	 }
	 mFilePath = mediaStorageDir + "/" + photo_id;

	 File filepath;
	 filepath = new File(mFilePath);
	 FileOutputStream fos = new FileOutputStream(filepath);
	 
	 // Both branches store the path and, when ComplaintListActivity is in front, show a toast and
	 // broadcast RESULT 1; only the toast text differs.
	 if (!filepath.exists()) {
		 filepath.createNewFile();
		
		 ContentValues _contentValue = new ContentValues();
		 _contentValue.put("clean_image", mFilePath);
		 DBAdapter _dbAdapter = new DBAdapter(GCMIntentService.this);
		 _dbAdapter.open();
		 // _offId is the server clean_img_pid, quoted by sqlEscapeString before it goes into the
		 // WHERE clause.
		 _dbAdapter.updateData("cc_clean_image", _contentValue, "clean_img_pid =" + DatabaseUtils.sqlEscapeString(_offId));
		 _dbAdapter.close();
		 ActivityManager _activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		 List<RunningTaskInfo> _listOfTask = _activityManager.getRunningTasks(1);
		 for (RunningTaskInfo _getTask : _listOfTask) {
			 if (_getTask.topActivity.getClassName().equals("com.daldalin.mycity.safecleancity.ComplaintListActivity")) {
				 Toast.makeText(GCMIntentService.this, "New Image Synced", Toast.LENGTH_SHORT).show();
				 Intent _intent = new Intent("com.daldalin.mycity.safecleancity.ComplaintListActivity");
				 _intent.putExtra("RESULT", 1);
				 sendBroadcast(_intent);
			 }
		 }
	 } else {
		 ContentValues _contentValue = new ContentValues();
		 _contentValue.put("clean_image", mFilePath);
		 DBAdapter _dbAdapter = new DBAdapter(GCMIntentService.this);
		 _dbAdapter.open();
		 _dbAdapter.updateData("cc_clean_image", _contentValue, "clean_img_pid =" + DatabaseUtils.sqlEscapeString(_offId));
		 _dbAdapter.close();
		 ActivityManager _activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		 List<RunningTaskInfo> _listOfTask = _activityManager.getRunningTasks(1);
		 for (RunningTaskInfo _getTask : _listOfTask) {
			 if (_getTask.topActivity.getClassName().equals("com.daldalin.mycity.safecleancity.ComplaintListActivity")) {
				 Toast.makeText(GCMIntentService.this, "New Dirty Image Assigned.", Toast.LENGTH_LONG).show();
				 Intent _intent = new Intent("com.daldalin.mycity.safecleancity.ComplaintListActivity");
				 _intent.putExtra("RESULT", 1);
				 sendBroadcast(_intent);
			 }
		 }
	 }
	 image.compress(CompressFormat.PNG, 100, fos);
	 
	 is.close(); 
	 image.recycle();
	 fos.flush();
	 fos.close();
	 // As in the dirty-image save, the scanner broadcast makes the new PNG visible to gallery
	 // apps.
	 sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(filepath)));
	} catch (Exception e) {
	 Log.v("SaveFile", e + "");
	}
	}
}
