/*
 * Pulls the user's dirty-data records from the server, stores them in the local clean-city table
 * and writes each record's embedded image to the shared Pictures folder. onHandleIntent drives
 * GetAllDataFromServer by calling its three steps in order on the service worker thread:
 * onPreExecute builds the request, doInBackground posts it through WebserviceClass, and
 * onPostExecute stores the rows and calls SaveImageToSDCard for each image. Progress goes out to
 * UPDATE_LODAR listeners as 15 before the request, 60 once a reply arrives, 70 after rows are
 * stored and 100 on every exit.
 */
package com.daldalin.mycity.datadownloading;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;

import com.daldalin.mycity.commonutility.CommonUtility;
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

public class BackGroundServiceToSyncData extends IntentService{
	/**
	 * Action string of the progress broadcasts; a receiver must register for this exact value to
	 * get the RESULT extra.
	 */
	public static final String UPDATE_LODAR = "com.daldalin.mycity.datadownloading.DataDownloadingActivity";
	DBAdapter mDbHelper;
	WebserviceClass webserviceClass;

	public BackGroundServiceToSyncData() {
		super("BackGroundServiceToSyncData");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Created per intent and shared with onPostExecute, which opens it before storing rows and
		// closes it at the end.
		mDbHelper = new DBAdapter(this);

		// The download runs on this service's worker thread, so the service lasts until it ends.
		GetAllDataFromServer _task = new GetAllDataFromServer();
		// onPreExecute must run first, because it fills the request pairs and the client that
		// doInBackground would otherwise find null.
		_task.onPreExecute();
		_task.onPostExecute(_task.doInBackground());
	}

	public void showProressUpdatesInActivity(int progress) {
		Intent intent = new Intent(UPDATE_LODAR);
		intent.putExtra("RESULT", progress);
		sendBroadcast(intent);
	}

	public class GetAllDataFromServer extends AsyncTask<Void, JSONObject, JSONObject> {

		WebserviceClass _webServiceCall;
		List<NameValuePair> _nameValuePair;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_nameValuePair = new ArrayList<NameValuePair>();
			_nameValuePair.add(new BasicNameValuePair("userid", CommonUtility.getUserId(BackGroundServiceToSyncData.this)));
			_nameValuePair.add(new BasicNameValuePair("authcode", CommonUtility.getAuthCode(BackGroundServiceToSyncData.this)));

			_webServiceCall = new WebserviceClass();
			showProressUpdatesInActivity(15);

		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			return _webServiceCall.callWebserviceforAppSyncing(BackGroundServiceToSyncData.this, "getalldirtydata", _nameValuePair);

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			mDbHelper.open();

			if (result != null) {
				showProressUpdatesInActivity(60);
				try {
					// Rows are stored only when result is 1; any other value goes straight to the
					// final 100. A missing result or data key throws JSONException, which is
					// logged and also reports 100.
					if (result.getInt("result") == 1) {
						if (result.getJSONArray("data")!=null&&result.getJSONArray("data").length()>0) {
							// Rows are inserted or updated, keyed on off_CleanPID, before any
							// image is saved, because SaveImageToSDCard updates the DirtyImage
							// column of a row that must already exist.
							mDbHelper.insertUpdateByJsonArray(result.getJSONArray("data"), "tbl_clean_city", "off_CleanPID");
							for (int i = 0; i < result.getJSONArray("data").length(); i++) {
								if (!result.getJSONArray("data").getJSONObject(i).getString("DirtyImage").toString().equals("")) {
									SaveImageToSDCard(result.getJSONArray("data").getJSONObject(i).getString("DirtyImage").toString(), 
											result.getJSONArray("data").getJSONObject(i).getString("DirtyImageURL").toString(),
											result.getJSONArray("data").getJSONObject(i).getString("off_CleanPID").toString());
								}
							}
								showProressUpdatesInActivity(70);
						}
						
					}
					showProressUpdatesInActivity(100);

				} catch (JSONException e) {
					e.printStackTrace();
					showProressUpdatesInActivity(100);
				}
			}else{
				showProressUpdatesInActivity(100);
			}
			mDbHelper.close();

		}
	}

	/**
	 * Image is Base64 text, photo_id becomes the file name inside the 99MyCity Pictures folder,
	 * and _offId picks the row whose DirtyImage becomes that file path. Every exit, success or
	 * failure, broadcasts 100.
	 */
	void SaveImageToSDCard(String Image, String photo_id, String _offId) {
		try {
				byte[] imageBytes = Base64.decode(Image, 0);

				InputStream is = new ByteArrayInputStream(imageBytes);
				Bitmap image = BitmapFactory.decodeStream(is);
				if (image == null) {
					showProressUpdatesInActivity(100);
					return;
				}

				File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "99MyCity");

				if (!mediaStorageDir.exists()) {
					mediaStorageDir.mkdir();
				}

				String mFilePath = mediaStorageDir + "/" + photo_id;
				File file = new File(mFilePath);
				String baseDir = mediaStorageDir.getCanonicalPath() + File.separator;
				// A name such as ../x resolves outside the folder, so its canonical path fails
				// this prefix test and nothing is written.
				if (!file.getCanonicalPath().startsWith(baseDir)) {
					showProressUpdatesInActivity(100);
					return;
				}
				FileOutputStream stream = new FileOutputStream(file);
				if (!file.exists()) {
					file.createNewFile();
					ContentValues _contentValue = new ContentValues();
					_contentValue.put("DirtyImage", mFilePath);

					DBAdapter _dbAdapter = new DBAdapter(BackGroundServiceToSyncData.this);
					_dbAdapter.open();
					_dbAdapter.updateData("tbl_clean_city", _contentValue, "off_CleanPID =" + _offId);
					_dbAdapter.close();
				} else {
					
					ContentValues _contentValue = new ContentValues();
					_contentValue.put("DirtyImage", mFilePath);
					DBAdapter _dbAdapter = new DBAdapter(BackGroundServiceToSyncData.this);
					_dbAdapter.open();
					_dbAdapter.updateData("tbl_clean_city", _contentValue, "off_CleanPID =" + _offId);
					_dbAdapter.close();
				}
				image.compress(Bitmap.CompressFormat.PNG, 100, stream);

				is.close();
				image.recycle();
				stream.flush();
				stream.close();
				// Asks the media scanner to index the new file so gallery apps list it.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
				showProressUpdatesInActivity(100);
		} catch (Exception e) {
			showProressUpdatesInActivity(100);
		}
	}
}
