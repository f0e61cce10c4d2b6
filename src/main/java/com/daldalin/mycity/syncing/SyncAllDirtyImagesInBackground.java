/*
 * Pulls dirty-spot records from the server one round per broadcast and saves the first record's
 * image as a PNG under the public pictures directory. Each broadcast runs
 * GetAllDirtyImagesFromServer, which sends the smallest local CleanPID, upserts the returned rows
 * into tbl_clean_city and hands the first row's image to SaveImageToSDCard. That method writes the
 * file, points the row's DirtyImage column at it and notifies an open list screen. It then
 * broadcasts to this receiver again, which starts the next round. A result other than 1 sets
 * ALL_DIRTY_DATA_EXECUTED_COMPLETELY and ends the chain. A null response retries after a minute.
 */
package com.daldalin.mycity.syncing;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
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
import android.widget.Toast;

import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.database.DBAdapter;
import com.daldalin.mycity.network.WebserviceClass;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncAllDirtyImagesInBackground extends BroadcastReceiver {

	/**
	 * _context is set by every onReceive and is read later by the inner task and by
	 * SaveImageToSDCard.
	 */
	Context _context;
	DBAdapter _dbAdapter;

	// Directory name to store synced images
	public static final String IMAGE_DIRECTORY_NAME = "99MyCity";

	@Override
	public void onReceive(Context context, Intent intent) {
		_context = context;
		if (CommonUtility.isNetworkAvailable(context))
			new GetAllDirtyImagesFromServer().execute();
	}

	/*
	 * SaveImageToSDCard() - This method accepts Image as String and Store into
	 * SDCard as PNG.
	 */
	void SaveImageToSDCard(String Image, String photo_id, String _offId) {
		try {
			Bitmap image;

			// The string is Base64 of an encoded image. decodeStream returns null for bytes it
			// cannot decode, and that case becomes an IOException so the catch below still
			// triggers the next round.
			byte[] b = Base64.decode(Image, Base64.DEFAULT);
			InputStream is = new ByteArrayInputStream(b);
			image = BitmapFactory.decodeStream(is);
			if (image == null)
				throw new IOException("Invalid image data for: " + photo_id);

			// Files go to a 99MyCity folder inside the public Pictures directory. mkdir creates
			// only that last folder level.
			File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
			if (!mediaStorageDir.exists())
				mediaStorageDir.mkdir();

			// photo_id is the record's DirtyImageURL value, used directly as the file name, so it
			// can contain path separators.
			String mFilePath = mediaStorageDir + "/" + photo_id;
			File file = new File(mFilePath);
			// Canonical paths resolve ".." segments and links. A name like "../x.png" therefore
			// lands outside the folder and is rejected before any stream is opened.
			if (!isInsideDirectory(mediaStorageDir, file))
				throw new IOException("Invalid image file name: " + photo_id);
			FileOutputStream stream = new FileOutputStream(file);

			if (!file.exists()) {
				file.createNewFile();

				ContentValues _contentValue = new ContentValues();
				_contentValue.put("DirtyImage", mFilePath);

				DBAdapter _dbAdapter = new DBAdapter(_context);
				_dbAdapter.open();
				// Stores the saved path in the row whose off_CleanPID matches _offId, so the list
				// screens can load the image from local storage.
				_dbAdapter.updateData("tbl_clean_city", _contentValue, "off_CleanPID =" + _offId);
				_dbAdapter.close();

				ActivityManager _activityManager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
				// getRunningTasks(1) yields at most the foreground task. The toast and refresh
				// broadcast go out only when the dirty-list or complaint-list activity is on top,
				// with that class name used as the intent action.
				for (ActivityManager.RunningTaskInfo _getTask : _activityManager.getRunningTasks(1)) {

					if (_getTask.topActivity.getClassName().equals("com.daldalin.mycity.safecleancity.DirtyListActivity")) {
						Toast.makeText(_context, "New Image Synced", Toast.LENGTH_SHORT).show();

						Intent intent = new Intent("com.daldalin.mycity.safecleancity.DirtyListActivity");
						intent.putExtra("RESULT", 1);
						_context.sendBroadcast(intent);
					}

					if (_getTask.topActivity.getClassName().equals("com.daldalin.mycity.safecleancity.ComplaintListActivity")) {
						Toast.makeText(_context, "New Image Synced", Toast.LENGTH_SHORT).show();

						Intent intent = new Intent("com.daldalin.mycity.safecleancity.ComplaintListActivity");
						intent.putExtra("RESULT", 1);
						_context.sendBroadcast(intent);
					}
				}

			} else {
				ContentValues _contentValue = new ContentValues();
				_contentValue.put("DirtyImage", mFilePath);

				DBAdapter _dbAdapter = new DBAdapter(_context);
				_dbAdapter.open();
				// Same update as the other branch: the row's DirtyImage column is set to the local
				// file path.
				_dbAdapter.updateData("tbl_clean_city", _contentValue, "off_CleanPID =" + _offId);
				_dbAdapter.close();

				ActivityManager _activityManager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
				// Same foreground check as the other branch. Screens that are not on top are not
				// notified.
				for (ActivityManager.RunningTaskInfo _getTask : _activityManager.getRunningTasks(1)) {

					if (_getTask.topActivity.getClassName().equals("com.daldalin.mycity.safecleancity.DirtyListActivity")) {
						Toast.makeText(_context, "New Image Synced", Toast.LENGTH_SHORT).show();

						Intent intent = new Intent("com.daldalin.mycity.safecleancity.DirtyListActivity");
						intent.putExtra("RESULT", 1);
						_context.sendBroadcast(intent);
					}

					if (_getTask.topActivity.getClassName().equals("com.daldalin.mycity.safecleancity.ComplaintListActivity")) {
						Toast.makeText(_context, "New Image Synced", Toast.LENGTH_SHORT).show();

						Intent intent = new Intent("com.daldalin.mycity.safecleancity.ComplaintListActivity");
						intent.putExtra("RESULT", 1);
						_context.sendBroadcast(intent);
					}
				}
			}

			// The PNG is written after the row already points at its path. The quality value 100
			// has no effect for PNG, which is lossless.
			image.compress(Bitmap.CompressFormat.PNG, 100, stream);
			is.close();
			image.recycle();
			stream.flush();
			stream.close();

			// The media scan makes the picture visible to gallery apps. The broadcast to this
			// receiver then starts the next round, whose request is built from the updated table.
			_context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			Intent _intentCallThisClassRecursively = new Intent(_context, SyncAllDirtyImagesInBackground.class);
			_context.sendBroadcast(_intentCallThisClassRecursively);
		} catch (Exception e) {
			Log.v("SaveFile", "" + e);
			// Even when decoding, the name check or writing fails, the next round is still
			// triggered, so one bad image does not end the chain.
			_context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			Intent _intentCallThisClassRecursively = new Intent(_context, SyncAllDirtyImagesInBackground.class);
			_context.sendBroadcast(_intentCallThisClassRecursively);
		}
	}

	/**
	 * True only when the file's canonical path begins with the folder's path plus a separator. For
	 * example, with base /p/99MyCity it accepts /p/99MyCity/a.png but rejects /p/99MyCityX/a.png
	 * and the folder itself.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base + File.separator);
	}

	public class GetAllDirtyImagesFromServer extends AsyncTask<Void, JSONObject, JSONObject> {

		List<NameValuePair> _nameValuePair;
		WebserviceClass _webServiceCall;
		/**
		 * Holds the upsert outcome and gates the image save in onPostExecute.
		 */
		boolean _inserted = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_webServiceCall = new WebserviceClass();
			_dbAdapter = new DBAdapter(_context);
			_nameValuePair = new ArrayList<NameValuePair>();
			if(_nameValuePair!=null && _nameValuePair.size()>0)
			_nameValuePair.clear();
			_dbAdapter.open();

			_nameValuePair.add(new BasicNameValuePair("userid", CommonUtility.getUserId(_context)));
			_nameValuePair.add(new BasicNameValuePair("authcode", CommonUtility.getAuthCode(_context)));
			// The request is keyed on the smallest CleanPID currently held in tbl_clean_city. It
			// is read here on the UI thread, before the web call.
			_nameValuePair.add(new BasicNameValuePair("CleanPID", String.valueOf(_dbAdapter.getMinColumnDataFromTable("CleanPID", "tbl_clean_city"))));
			_dbAdapter.close();
			_webServiceCall = new WebserviceClass();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			return _webServiceCall.callWebserviceforAppSyncing(_context, "getalldirtydata", _nameValuePair);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (result != null) {
				try {

					if (result.getInt("result") == 1) {

						// getJSONArray throws instead of returning null when "data" is absent.
						// That case goes to the catch and ends the chain, and so does an empty
						// array.
						if (result.getJSONArray("data") != null && result.getJSONArray("data").length() > 0) {

							_inserted = _dbAdapter.insertUpdateByJsonArray(result.getJSONArray("data"), "tbl_clean_city", "off_CleanPID");

							// Only the first row's image is saved per round, and only when the
							// upsert succeeded and the Base64 text is longer than 200 characters.
							// Empty or shorter images end the chain without setting the completion
							// flag.
							if (_inserted && !result.getJSONArray("data").getJSONObject(0).getString("DirtyImage").toString().equals("") && result.getJSONArray("data").getJSONObject(0).getString("DirtyImage").toString().length() > 200)
								SaveImageToSDCard(result.getJSONArray("data").getJSONObject(0).getString("DirtyImage").toString(), result.getJSONArray("data").getJSONObject(0).getString("DirtyImageURL").toString(), result.getJSONArray("data").getJSONObject(0).getString("off_CleanPID").toString());
						}
					} else {
						// Any result code other than 1 marks the full download as done and
						// triggers no further round.
						CommonUtility.setGlobalString(_context, "ALL_DIRTY_DATA_EXECUTED_COMPLETELY", "YES");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// An unreachable server is asked again a minute later, not at once.
				Intent _intentCallThisClassRecursively = new Intent(_context, SyncAllDirtyImagesInBackground.class);
				((AlarmManager) _context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60000, PendingIntent.getBroadcast(_context, 0, _intentCallThisClassRecursively, 0));
			}
			_dbAdapter.close();
		}
	}
}
