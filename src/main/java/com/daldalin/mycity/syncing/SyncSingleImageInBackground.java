/*
 * Uploads one locally saved dirty-spot photo to the server from a background service.
 * onHandleIntent checks the static IDFORDIRTY and the network, then runs the steps of
 * CallCleanDataWebservice in order on the service's thread. onPreExecute opens the database and
 * builds the request pairs, doInBackground adds a geocoded address and a rotated, Base64-encoded
 * image and posts them, and onPostExecute writes the server's id back to the row or schedules a
 * retry. getImageOrientation supplies the rotation angle read from the photo's EXIF data.
 */
package com.daldalin.mycity.syncing;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.daldalin.mycity.Base64EncodingDecoding.Base64Encoding;
import com.daldalin.mycity.Base64EncodingDecoding.ImageEncodingAndDecodingSetterGetter;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.database.DBAdapter;
import com.daldalin.mycity.network.WebserviceClass;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncSingleImageInBackground extends IntentService
{
	public SyncSingleImageInBackground()
	{
		super("SyncSingleImageInBackground");
	}

	Bundle	_extra;

	/**
	 * Static and shared by every instance: the off_CleanPID of the row to upload. onHandleIntent
	 * does nothing while it is empty.
	 */
	public static String	IDFORDIRTY	= "";

	/**
	 * Request body, held by the outer service: onPreExecute replaces it with 18 pairs and
	 * doInBackground appends Address and sometimes DirtyImage.
	 */
	List<NameValuePair>		_nameValuePair;

	/**
	 * Only the static id is read; the intent's own contents are ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (!IDFORDIRTY.equals(""))
		{
			Log.i("ImageSync", IDFORDIRTY);
			if (CommonUtility.isNetworkAvailable(SyncSingleImageInBackground.this))
			{
				// The intent's own worker thread runs the steps, so the service stops only after them.
				CallCleanDataWebservice _task = new CallCleanDataWebservice();
				// onPreExecute must run first, since it creates the database adapter, geocoder and
				// pair list that doInBackground uses.
				_task.onPreExecute();
				_task.onPostExecute(_task.doInBackground());
			}
		}
	}

	/**
	 * Uploads the local dirty-image row whose off_CleanPID equals IDFORDIRTY, as it was when the
	 * task was made, to "adddirtyimage". On success it stores the server id locally and marks the
	 * row as no longer offline.
	 */
	public class CallCleanDataWebservice extends AsyncTask<Void, JSONObject, JSONObject>
	{
		JSONObject			_Obj;
		ProgressDialog		progressBar;
		String				jString, _address = "";
		DBAdapter			_dbAdapter;
		WebserviceClass		_webServiceClass;

		boolean				success	= false;
		Geocoder			geocoder	= null;
		/**
		 * Captured when the task is constructed, so changes to IDFORDIRTY during the upload do not
		 * affect this run.
		 */
		String				_offId		= IDFORDIRTY;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			geocoder = new Geocoder(SyncSingleImageInBackground.this, Locale.ENGLISH);
			_webServiceClass = new WebserviceClass();

			_dbAdapter = new DBAdapter(SyncSingleImageInBackground.this);
			_dbAdapter.open();
			_webServiceClass = new WebserviceClass();

			_nameValuePair = new ArrayList<NameValuePair>();

			if (_nameValuePair != null && _nameValuePair.size() > 0)
			{
				_nameValuePair.clear();
			}
			_nameValuePair.add(new BasicNameValuePair("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
			_nameValuePair.add(new BasicNameValuePair("userid", CommonUtility.getUserId(SyncSingleImageInBackground.this)));
			_nameValuePair.add(new BasicNameValuePair("authcode", CommonUtility.getAuthCode(SyncSingleImageInBackground.this)));
			_nameValuePair.add(new BasicNameValuePair("off_CleanPID", _offId));
			_nameValuePair.add(new BasicNameValuePair("CleanPID", "0"));
			_nameValuePair.add(new BasicNameValuePair("WardName", ""));
			_nameValuePair.add(new BasicNameValuePair("ImageStatus", "Bad"));
			// Coordinates are sent as the strings stored in the row, without parsing.
			_nameValuePair.add(new BasicNameValuePair("Latitude", _dbAdapter.getSingleValue("tbl_clean_city", "Latitude", "off_CleanPID = " + _offId)));
			_nameValuePair.add(new BasicNameValuePair("Longitude", _dbAdapter.getSingleValue("tbl_clean_city", "Longitude", "off_CleanPID = " + _offId)));
			_nameValuePair.add(new BasicNameValuePair("ImageTitle", ""));
			_nameValuePair.add(new BasicNameValuePair("CityID", "52"));
			_nameValuePair.add(new BasicNameValuePair("AddedDateDirty", CommonUtility.getCurrentDateTime()));
			_nameValuePair.add(new BasicNameValuePair("AddedDateClean", ""));
			_nameValuePair.add(new BasicNameValuePair("UpdatedDate", CommonUtility.getCurrentDateTime()));
			_nameValuePair.add(new BasicNameValuePair("UserID", CommonUtility.getUserId(SyncSingleImageInBackground.this)));
			_nameValuePair.add(new BasicNameValuePair("CleanImage", ""));
			_nameValuePair.add(new BasicNameValuePair("is_offline", "1"));
			_nameValuePair.add(new BasicNameValuePair("Status", "1"));
		}

		@Override
		protected JSONObject doInBackground(Void... params)
		{
			// Geocoding is skipped when either stored coordinate reads exactly "0.0" after
			// trimming, which leaves the address empty.
			if (!_dbAdapter.getSingleValue("tbl_clean_city", "Latitude", "off_CleanPID = " + _offId).trim().equals("0.0") && !_dbAdapter.getSingleValue("tbl_clean_city", "Longitude", "off_CleanPID = " + _offId).trim().equals("0.0"))
			{
				try
				{
					// Asks for at most one result; an IOException from the lookup is only logged,
					// and the address stays empty.
					List<Address> addresses = geocoder.getFromLocation(Double.valueOf(_dbAdapter.getSingleValue("tbl_clean_city", "Latitude", "off_CleanPID = " + _offId)), Double.valueOf(_dbAdapter.getSingleValue("tbl_clean_city", "Longitude", "off_CleanPID = " + _offId)), 1);
					if (addresses != null && addresses.size() > 0)
					{
						// Joins up to three address lines with spaces, dropping null ones: lines
						// "A", "B" and null give "A B".
						String add = addresses.get(0).getAddressLine(0);
						String city = addresses.get(0).getAddressLine(1);
						String country = addresses.get(0).getAddressLine(2);
						_address = add + (city != null ? " " + city : "") + (country != null ? " " + country : "");
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			if (_address != null)
			{
				_nameValuePair.add(new BasicNameValuePair("Address", _address));
			}
			else
			{
				_nameValuePair.add(new BasicNameValuePair("Address", ""));
			}
			// The DirtyImage column holds a file path, and the file's existence decides between
			// uploading the image and deleting the row.
			File _file = new File(_dbAdapter.getSingleValue("tbl_clean_city", "DirtyImage", "off_CleanPID = " + _offId));

			if (_file.exists())
			{
				BitmapFactory.Options o = new BitmapFactory.Options();
				// Subsampling cuts each side by roughly a factor of ten, so a 4000×3000 photo
				// decodes to a few hundred pixels per side and the Base64 payload stays small.
				o.inSampleSize = 10;
				Bitmap bitmap = BitmapFactory.decodeFile(_dbAdapter.getSingleValue("tbl_clean_city", "DirtyImage", "off_CleanPID = " + _offId), o);

				// A file that does not decode is sent without DirtyImage, as a missing one is.
				if (bitmap != null)
				{
					Matrix matrix = new Matrix();
					// Rotates by the EXIF angle so the uploaded image stands upright; an angle of
					// 0 leaves the pixels unchanged.
					matrix.postRotate(getImageOrientation(_file.getPath()));

					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap

					// The encoded string is not returned but stored for the static getter, so it
					// must be read before the next encode call.
					Base64Encoding.Base64Encode(bitmap);

					_nameValuePair.add(new BasicNameValuePair("DirtyImage", ImageEncodingAndDecodingSetterGetter.get_base64EncodedValue()));
					// Recycled only after the encoded string has been taken, freeing the bitmap's
					// memory at once.
					bitmap.recycle();
				}
			}
			else
			{
				// With no file on disk, the row is removed from both tables; the request below
				// still goes out, without DirtyImage.
				_dbAdapter.open();
				_dbAdapter.deleteData("tbl_clean_city", "off_CleanPID = " + _offId);
				_dbAdapter.deleteData("cc_clean_image", "off_CleanPID = " + _offId);
			}

			// The reply goes to onPostExecute, where null is the only case that schedules a retry.
			return _webServiceClass.callWebservice(SyncSingleImageInBackground.this, "adddirtyimage", _nameValuePair);
		}

		@Override
		protected void onPostExecute(JSONObject result)
		{
			super.onPostExecute(result);
			if (result != null)
			{
				try
				{
					// Success means result equals 1; any other value leaves the row unchanged and
					// schedules nothing, and a missing key raises JSONException, which is only
					// logged.
					if (result.getInt("result") == 1)
					{
						_dbAdapter = new DBAdapter(SyncSingleImageInBackground.this);
						_dbAdapter.open();

						ContentValues _contentValue = new ContentValues();
						// Stores the server's CleanID in the CleanPID column of the row found by
						// the local off_CleanPID.
						_contentValue.put("CleanPID", Integer.valueOf(result.getInt("CleanID")));
						_contentValue.put("is_offline", "0");
						_dbAdapter.updateData("tbl_clean_city", _contentValue, "off_CleanPID = " + _offId);
						_dbAdapter.close();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// A null response restarts the service a minute later while the network is up. It
				// sends the IDFORDIRTY that the static field then holds.
				if (CommonUtility.isNetworkAvailable(SyncSingleImageInBackground.this))
				{
					// Request code 0 and no flags give the same PendingIntent each time, so a new
					// alarm replaces any pending one; ELAPSED_REALTIME does not wake a sleeping
					// device.
					Intent _intent = new Intent(SyncSingleImageInBackground.this, SyncSingleImageInBackground.class);
					((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60000, PendingIntent.getService(SyncSingleImageInBackground.this, 0, _intent, 0));
				}
			}
		}
	}

	/**
	 * Maps EXIF orientation to clockwise degrees: ROTATE_90 gives 90, ROTATE_180 gives 180,
	 * ROTATE_270 gives 270. Normal, mirrored or missing tags, or a read failure, give 0.
	 */
	public static int getImageOrientation(String imagePath)
	{
		int rotate = 0;
		try
		{

			File imageFile = new File(imagePath);
			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			// A photo without an orientation tag falls back to ORIENTATION_NORMAL, which maps to
			// 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation)
			{
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return rotate;
	}

}
