/*
 * Uploads one offline dirty or clean image record to the web service on a background thread and,
 * on success, writes the server's ids back into the local tables. The constructor fixes which
 * upload runs and which offline row it concerns, and execute supplies the request parameters.
 * onPostExecute reads the reply, updates tbl_clean_city or cc_clean_image, and passes any stored
 * Base64 image longer than 200 characters to SaveImageToSDCard. That method writes the image as a
 * PNG under the pictures directory, stores the file path in place of the data, and broadcasts to
 * SyncDirtyAndCleanImages so the next pending record is handled; a missing reply schedules the
 * same broadcast a minute later.
 */
package com.daldalin.mycity.safecleancity;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import com.daldalin.mycity.database.DBAdapter;
import com.daldalin.mycity.network.WebserviceClass;
import com.daldalin.mycity.syncing.SyncDirtyAndCleanImages;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncDirtyAndClean extends AsyncTask<ArrayList<NameValuePair>, JSONObject, JSONObject> {
	Context 			_context;
	WebserviceClass 		_webServiceClass;
	DBAdapter 			_dbAdapter;
	/**
	 * _val selects both the endpoint and the reply handling: 1 is a dirty-image upload, and any
	 * other value is a clean-image upload.
	 */
	int 				_val;
	/**
	 * _OffId is spliced unquoted into WHERE clauses as off_CleanPID = <id>, so it must be the
	 * numeric local key of the row.
	 */
	String 				_OffId;
	public SyncDirtyAndClean(Context ctx,int value,String _offlineID) {
		this._context = ctx;
		_val = value;
		_webServiceClass = new WebserviceClass();
		_dbAdapter = new DBAdapter(ctx);
		_OffId = _offlineID;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(ArrayList<NameValuePair>... params) {
		// Only the first parameter list is sent, so execute must be given at least one list or
		// params[0] throws.
		return _val == 1 ? _webServiceClass.callWebservice(_context,
				"adddirtyimage", params[0]) : _webServiceClass
				.callWebservice(_context, "addcleanimage", params[0]);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A null reply is treated as an unreachable server and goes to the retry alarm below; a
		// reply whose result is not 1 changes nothing and schedules nothing.
		if(result!=null){
			try {
				// A missing key such as result, CleanID or Address throws JSONException, which is
				// printed and ends the database work at that point.
				if (result.getInt("result") == 1) {
					if(_val == 1){
						_dbAdapter.open();
						// The server's CleanID and Address replace the local values, and
						// is_offline 0 takes the row out of the CleanPID = 0 and is_offline = 1
						// query used by SyncImageBothDirtyAndCleanAtOneTime.
						ContentValues _contentValue = new ContentValues();
						_contentValue.put("CleanPID",result.getInt("CleanID"));
						_contentValue.put("Address",result.getString("Address"));
						_contentValue.put("is_offline", "0");
						int _update = _dbAdapter.updateData("tbl_clean_city",_contentValue,"off_CleanPID = "+_OffId);
						// An update count of -1 is taken as failure; any other count lets the
						// stored dirty image be examined.
						if(_update!=-1){
							// A DirtyImage value longer than 200 characters is taken as Base64
							// data that still needs a file, while a shorter value such as an
							// already saved path is left alone; the same query runs once for each
							// test and again for the argument.
							if(!_dbAdapter.getSingleValue("tbl_clean_city","DirtyImage", "off_CleanPID = "+_OffId).equals("") && _dbAdapter.getSingleValue("tbl_clean_city","DirtyImage", "off_CleanPID = "+_OffId).length() > 200){
									// DirtyImageURL from the reply becomes the file name inside
									// the pictures folder, and names that resolve outside it are
									// rejected in SaveImageToSDCard.
									SaveImageToSDCard(_dbAdapter.getSingleValue("tbl_clean_city","DirtyImage", "off_CleanPID = "+_OffId) ,result.getString("DirtyImageURL").toString(),_OffId,"DIRTY");
							}
							
						}
						// Rows in cc_clean_image with the same offline id get the server CleanID
						// as dirty_id, and this runs even when the update above returned -1.
						ContentValues _valueToUpdateCleanTable = new ContentValues();
						_valueToUpdateCleanTable.put("dirty_id",result.getInt("CleanID"));
						_dbAdapter.updateData("cc_clean_image",_valueToUpdateCleanTable, "off_CleanPID = "+_OffId);
						_dbAdapter.close();
					}else{
						// In the clean branch, rows are matched by the off_clean_img_pid echoed in
						// the reply rather than by _OffId.
						_dbAdapter.open();
						ContentValues _contentValue = new ContentValues();
						_contentValue.put("is_offline", "0");
						_contentValue.put("off_clean_img_pid",result.getString("off_clean_img_pid"));
						_contentValue.put("clean_img_pid",result.getString("clean_img_pid"));
						// verified_uploaded and clean_uploaded are copied only when the reply
						// carries them, so absent flags keep their local values.
						if(result.has("verified_uploaded"))
							_contentValue.put("verified_uploaded",result.getString("verified_uploaded"));
						if(result.has("clean_uploaded"))
							_contentValue.put("clean_uploaded",result.getString("clean_uploaded"));
						int _dataUpdated = _dbAdapter.updateData("cc_clean_image",_contentValue, "off_clean_img_pid = "+result.getString("off_clean_img_pid"));
						if(_dataUpdated!=-1){
							// Each image column is converted only when the reply carries its URL.
							// The clean check has no empty-string test because the length test
							// already excludes an empty value.
							if(result.has("clean_image_url")){
								if(_dbAdapter.getSingleValue("cc_clean_image","clean_image", "off_clean_img_pid = "+result.getString("off_clean_img_pid")).length() > 200){
									SaveImageToSDCard(_dbAdapter.getSingleValue("cc_clean_image","clean_image", "off_clean_img_pid = "+result.getString("off_clean_img_pid")),result.getString("clean_image_url").toString(),result.getString("off_clean_img_pid"),"CLEAN");
								}
							}
							if(result.has("verify_image_url")){
								if(!_dbAdapter.getSingleValue("cc_clean_image","verify_image", "off_clean_img_pid = "+result.getString("off_clean_img_pid")).equals("") && _dbAdapter.getSingleValue("cc_clean_image","verify_image", "off_clean_img_pid = "+result.getString("off_clean_img_pid")).length() > 200 ){
									SaveImageToSDCard(_dbAdapter.getSingleValue("cc_clean_image","verify_image", "off_clean_img_pid = "+result.getString("off_clean_img_pid")),result.getString("verify_image_url").toString(),result.getString("off_clean_img_pid"),"VERIFIED");
								}
							}
						}
						_dbAdapter.close();
					}
				} 
			}catch (JSONException e) {
					e.printStackTrace();
			}
		}else{
			// An unreachable server is asked again a minute later, not at once.
			Intent _intent = new Intent(_context, SyncDirtyAndCleanImages.class);
			((AlarmManager) _context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60000, PendingIntent.getBroadcast(_context, 0, _intent, 0));
		}
		Log.i("Anish", "Call Again "+ "Single Image SyncDirtyAndCleanImages");
	}

	/**
	 * Decodes the Base64 image, saves it as a PNG named photo_id, points the matching table column
	 * at the file path, and notifies list screens and the sync receiver. DIRTY updates
	 * tbl_clean_city.DirtyImage, CLEAN and VERIFIED update cc_clean_image.clean_image or
	 * verify_image, and any other type updates no column.
	 */
	void SaveImageToSDCard(String Image,String photo_id,String _offId,String _typeOfPhoto) {
		try {
			byte[] imageBytes = Base64.decode(Image, Base64.DEFAULT);
			InputStream is = new ByteArrayInputStream(imageBytes);
			Bitmap image = BitmapFactory.decodeStream(is);
			// BitmapFactory returns null for bytes it cannot decode. Throwing here jumps to the
			// catch, which still fires the sync receiver, so undecodable data never produces a
			// file or a stored path.
			if (image == null) {
				throw new IOException("Invalid image data for: " + photo_id);
			}

			File mediaStorageDir = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"99MyCity");

			// mkdir creates only the last folder and its result is not checked, so a failure shows
			// up later as an exception when the stream opens.
			if (!mediaStorageDir.exists()) {
				mediaStorageDir.mkdir();
			}

			String mFilePath = mediaStorageDir + "/" + photo_id;

			File file1 = new File(mFilePath);
			// Canonical paths resolve .. and links, so a photo_id such as ../x that would land
			// outside 99MyCity is rejected before any file is opened. The appended separator stops
			// a sibling folder such as 99MyCityX from passing the prefix test.
			if (!file1.getCanonicalPath().startsWith(mediaStorageDir.getCanonicalPath() + File.separator)) {
				throw new IOException("Invalid image file name: " + photo_id);
			}

			// Opening the stream creates the file, or empties an existing one, before any pixels
			// are written.
			FileOutputStream stream = new FileOutputStream(file1);

			if(!file1.exists()){
				file1.createNewFile();
				DBAdapter _dbAdapter = new DBAdapter(_context);
				_dbAdapter.open();
				if(_typeOfPhoto.equals("DIRTY")){
						ContentValues _contentValue = new ContentValues();
						_contentValue.put("DirtyImage",mFilePath);
						_contentValue.put("is_offline", "0");
						_dbAdapter.updateData("tbl_clean_city",_contentValue,"off_CleanPID ="+ _offId);
				}
				if(_typeOfPhoto.equals("CLEAN")){
						ContentValues _contentValue = new ContentValues();
						_contentValue.put("clean_image",mFilePath);
						_contentValue.put("is_offline", "0");
						_dbAdapter.updateData("cc_clean_image",_contentValue,"off_clean_img_pid ="+ _offId);
				}
				if(_typeOfPhoto.equals("VERIFIED")){
						ContentValues _contentValue = new ContentValues();
						_contentValue.put("verify_image",mFilePath);
						_contentValue.put("is_offline", "0");
						_dbAdapter.updateData("cc_clean_image",_contentValue,"off_clean_img_pid ="+ _offId);
				}
				_dbAdapter.close();
				// getRunningTasks(1) yields at most the front task. If its top activity is one of
				// the two list screens, a broadcast using that screen's class name as action and
				// carrying RESULT 1 is sent for that screen.
				ActivityManager _activityManager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
				for (ActivityManager.RunningTaskInfo _getTask : _activityManager.getRunningTasks(1)) {
					if(_getTask.topActivity.getClassName().equals("com.daldalin.mycity.safecleancity.DirtyListActivity")){
						Intent intent = new Intent("com.daldalin.mycity.safecleancity.DirtyListActivity");
						intent.putExtra("RESULT",1);
						_context.sendBroadcast(intent);
					}
					if(_getTask.topActivity.getClassName().equals("com.daldalin.mycity.safecleancity.ComplaintListActivity")){
						Intent intent = new Intent("com.daldalin.mycity.safecleancity.ComplaintListActivity");
						intent.putExtra("RESULT",1);
						_context.sendBroadcast(intent);
					}
				}
			}else{
				Log.i("Anish","Again Called");
				// This branch performs the same column update and list notification as the branch
				// above.
				DBAdapter _dbAdapter = new DBAdapter(_context);
				_dbAdapter.open();
				if(_typeOfPhoto.equals("DIRTY")){
						ContentValues _contentValueInElse = new ContentValues();
						_contentValueInElse.put("DirtyImage",mFilePath);
						_contentValueInElse.put("is_offline", "0");
						_dbAdapter.updateData("tbl_clean_city",_contentValueInElse,"off_CleanPID ="+ _offId);
				}
				if(_typeOfPhoto.equals("CLEAN")){
						ContentValues _contentValueInElse = new ContentValues();
						_contentValueInElse.put("clean_image",mFilePath);
						_contentValueInElse.put("is_offline", "0");
						_dbAdapter.updateData("cc_clean_image",_contentValueInElse,"off_clean_img_pid ="+ _offId);
				}
				if(_typeOfPhoto.equals("VERIFIED")){
						ContentValues _contentValueInElse = new ContentValues();
						_contentValueInElse.put("verify_image",mFilePath);
						_contentValueInElse.put("is_offline", "0");
						_dbAdapter.updateData("cc_clean_image",_contentValueInElse,"off_clean_img_pid ="+ _offId);
				}
				_dbAdapter.close();
				ActivityManager _activityManager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
				for (ActivityManager.RunningTaskInfo _getTask : _activityManager.getRunningTasks(1)) {
					if(_getTask.topActivity.getClassName().equals("com.daldalin.mycity.safecleancity.DirtyListActivity")){
						Intent intent = new Intent("com.daldalin.mycity.safecleancity.DirtyListActivity");
						intent.putExtra("RESULT",1);
						_context.sendBroadcast(intent);
					}
					if(_getTask.topActivity.getClassName().equals("com.daldalin.mycity.safecleancity.ComplaintListActivity")){
						Intent intent = new Intent("com.daldalin.mycity.safecleancity.ComplaintListActivity");
						intent.putExtra("RESULT",1);
						_context.sendBroadcast(intent);
					}
				}
			}
		
			// The table already points at mFilePath before the pixels are written, and the quality
			// value 100 has no effect on lossless PNG.
			image.compress(Bitmap.CompressFormat.PNG, 100, stream);
			is.close();
			image.recycle();
			stream.flush();
			stream.close();

			// The media-scanner broadcast lets gallery apps see the new picture, and the broadcast
			// after it starts the next sync pass.
			_context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(file1)));
			Intent _intent = new Intent(_context, SyncDirtyAndCleanImages.class);
			_context.sendBroadcast(_intent);
		} catch (Exception e) {
			Log.v("SaveFile", "" + e);
			Intent _intent = new Intent(_context, SyncDirtyAndCleanImages.class);
			_context.sendBroadcast(_intent);
		}
	}
}
