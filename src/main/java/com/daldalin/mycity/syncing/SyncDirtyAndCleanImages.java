/*
 * Uploads one pending offline record per broadcast, preferring dirty-spot reports over clean or
 * verify images. onReceive first looks for a tbl_clean_city row that has a stored DirtyImage and
 * is_offline = 1. If there is none, it takes a cc_clean_image row with a nonzero dirty_id and
 * is_offline = 1. It fills _nameValuepair from that row and hands it to a SyncDirtyAndClean task
 * together with _dirtycleanImageUploadDifference. getImageOrientation is a separate static helper
 * that turns an image's EXIF orientation into degrees.
 */
package com.daldalin.mycity.syncing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.provider.Settings;

import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.database.DBAdapter;
import com.daldalin.mycity.network.WebserviceClass;
import com.daldalin.mycity.safecleancity.SyncDirtyAndClean;
import com.daldalin.mycity.safecleancity.SyncImageBothDirtyAndCleanAtOneTime;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SyncDirtyAndCleanImages extends BroadcastReceiver {

	Context _context;
	DBAdapter _dbAdapter;
	ArrayList<NameValuePair> _nameValuepair;

	WebserviceClass _webServiceClass;
	/**
	 * Starts at -1 and is set by onReceive to 1 for a dirty upload or 0 for a clean or verify
	 * upload. SyncDirtyAndClean receives it to tell the two kinds apart.
	 */
	int _dirtycleanImageUploadDifference = -1;
	SyncDirtyAndClean _syncThis;
	SyncImageBothDirtyAndCleanAtOneTime _syncAll;
	String _offlineIdForImage;

	@Override
	public void onReceive(Context context, Intent intent) {

		_dbAdapter = new DBAdapter(context);
		_context = context;
		_webServiceClass = new WebserviceClass();
		_nameValuepair = new ArrayList<NameValuePair>();
		_dbAdapter.open();
		
		// LIMIT 1 means each broadcast handles a single record. Dirty rows are always tried first,
		// so clean images wait until no offline dirty row holds an image.
		ArrayList<HashMap<String, String>> _listForOnlyDirtyImages = _dbAdapter.getAllRecordsByQuery("Select * from tbl_clean_city where DirtyImage != '' AND is_offline = 1 LIMIT 1");
		_dbAdapter.close();
		
		
		
		if (_listForOnlyDirtyImages != null && _listForOnlyDirtyImages.size() > 0) {

			_dirtycleanImageUploadDifference = 1;
			_nameValuepair.clear();
			// Sent as a new report with CleanPID 0, ImageStatus Bad and empty clean fields. The
			// row's own off_CleanPID is also passed to SyncDirtyAndClean.
			_nameValuepair.add(new BasicNameValuePair("device_id",Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID)));
			_nameValuepair.add(new BasicNameValuePair("userid", CommonUtility.getUserId(_context)));
			_nameValuepair.add(new BasicNameValuePair("authcode",CommonUtility.getAuthCode(_context)));
			_nameValuepair.add(new BasicNameValuePair("off_CleanPID",_listForOnlyDirtyImages.get(0).get("off_CleanPID")));
			_nameValuepair.add(new BasicNameValuePair("CleanPID", "0"));
			_nameValuepair.add(new BasicNameValuePair("WardName", ""));
			_nameValuepair.add(new BasicNameValuePair("ImageStatus", "Bad"));
			_nameValuepair.add(new BasicNameValuePair("Latitude",_listForOnlyDirtyImages.get(0).get("Latitude")));
			_nameValuepair.add(new BasicNameValuePair("Longitude", _listForOnlyDirtyImages.get(0).get("Longitude")));
			_nameValuepair.add(new BasicNameValuePair("ImageTitle", ""));
			_nameValuepair.add(new BasicNameValuePair("CityID", "52"));
			_nameValuepair.add(new BasicNameValuePair("AddedDateDirty",_listForOnlyDirtyImages.get(0).get("AddedDateDirty")));
			_nameValuepair.add(new BasicNameValuePair("AddedDateClean", ""));
			_nameValuepair.add(new BasicNameValuePair("UpdatedDate", _listForOnlyDirtyImages.get(0).get("UpdatedDate")));
			_nameValuepair.add(new BasicNameValuePair("UserID", _listForOnlyDirtyImages.get(0).get("UserID")));
			_nameValuepair.add(new BasicNameValuePair("CleanImage", ""));
			_nameValuepair.add(new BasicNameValuePair("is_offline", "1"));
			_nameValuepair.add(new BasicNameValuePair("Status", "1"));
			_nameValuepair.add(new BasicNameValuePair("Address",_listForOnlyDirtyImages.get(0).get("Address")));
			_nameValuepair.add(new BasicNameValuePair("DirtyImage",_listForOnlyDirtyImages.get(0).get("DirtyImage")));
			// When offline nothing is sent and the row keeps is_offline = 1, so a later broadcast
			// picks the same row again.
			if (CommonUtility.isNetworkAvailable(_context)) {
				_syncThis = new SyncDirtyAndClean(context,_dirtycleanImageUploadDifference, _listForOnlyDirtyImages.get(0).get("off_CleanPID"));
				_syncThis.execute(_nameValuepair);
			}
		} else {
			_dirtycleanImageUploadDifference = 0;
			_nameValuepair.clear();
			_dbAdapter.open();
			ArrayList<HashMap<String, String>> _listForOnlyCleanImages = _dbAdapter.getAllRecordsByQuery("Select * from cc_clean_image where dirty_id != 0 AND is_offline = 1 LIMIT 1");
			_dbAdapter.close();

			if (_listForOnlyCleanImages != null && _listForOnlyCleanImages.size() > 0) {
				String _verifiedOnly = _listForOnlyCleanImages.get(0).get("verified_uploaded");
				String _cleanOnly = _listForOnlyCleanImages.get(0).get("clean_uploaded");
				String _cleanImageID = _listForOnlyCleanImages.get(0).get("clean_img_pid");
				_nameValuepair.add(new BasicNameValuePair("device_id",Settings.Secure.getString(_context.getContentResolver(),Settings.Secure.ANDROID_ID)));
				// This path uses lower-case keys such as user_id, latitude and city_id, unlike the
				// dirty path's UserID, Latitude and CityID.
				_nameValuepair.add(new BasicNameValuePair("user_id", CommonUtility.getUserId(_context)));
				_nameValuepair.add(new BasicNameValuePair("authcode",CommonUtility.getAuthCode(_context)));
				_nameValuepair.add(new BasicNameValuePair("off_clean_img_pid",_listForOnlyCleanImages.get(0).get("off_clean_img_pid")));
				// A missing clean image id is sent as an empty value
				if (_cleanImageID.equals("0") || _cleanImageID.equals(""))
					_nameValuepair.add(new BasicNameValuePair("clean_img_pid",""));
				else
					_nameValuepair.add(new BasicNameValuePair("clean_img_pid",_cleanImageID));
				_nameValuepair.add(new BasicNameValuePair("dirty_id",_listForOnlyCleanImages.get(0).get("dirty_id")));
				_nameValuepair.add(new BasicNameValuePair("latitude",_listForOnlyCleanImages.get(0).get("latitude")));
				_nameValuepair.add(new BasicNameValuePair("longitude", _listForOnlyCleanImages.get(0).get("longitude")));
				_nameValuepair.add(new BasicNameValuePair("city_id", "52"));
				_nameValuepair.add(new BasicNameValuePair("create_date",_listForOnlyCleanImages.get(0).get("create_date")));
				_nameValuepair.add(new BasicNameValuePair("update_date",_listForOnlyCleanImages.get(0).get("update_date")));
				_nameValuepair.add(new BasicNameValuePair("address",_listForOnlyCleanImages.get(0).get("address")));
				// The two flags choose which image fields are added. Verified only (1,0) adds
				// verify_date and verify_image, and clean only (0,1) adds clean_image. Both set
				// (1,1) adds all three, while (0,0) sends the record with no image field.
				if (_verifiedOnly.equals("1") && _cleanOnly.equals("0")) {
					_nameValuepair.add(new BasicNameValuePair("verify_date",
							_listForOnlyCleanImages.get(0).get("verify_date")));
					_nameValuepair.add(new BasicNameValuePair("verify_image",
							_listForOnlyCleanImages.get(0).get("verify_image")));
				}
				if (_verifiedOnly.equals("0") && _cleanOnly.equals("1")) {
					_nameValuepair.add(new BasicNameValuePair("clean_image",
							_listForOnlyCleanImages.get(0).get("clean_image")));
				}
				if (_verifiedOnly.equals("1") && _cleanOnly.equals("1")) {
					_nameValuepair.add(new BasicNameValuePair("verify_date",
							_listForOnlyCleanImages.get(0).get("verify_date")));
					_nameValuepair.add(new BasicNameValuePair("verify_image",
							_listForOnlyCleanImages.get(0).get("verify_image")));
					_nameValuepair.add(new BasicNameValuePair("clean_image",
							_listForOnlyCleanImages.get(0).get("clean_image")));
				}
				// As on the dirty path, nothing is sent offline and the clean row stays queued for
				// a later broadcast.
				if (CommonUtility.isNetworkAvailable(_context)) {
					_syncThis = new SyncDirtyAndClean(context,
							_dirtycleanImageUploadDifference, _offlineIdForImage);
					_syncThis.execute(_nameValuepair);
				}
			}
		}
	}

	/*
	 * Get Image Orientation By Giving Image Path.
	 */
	public static int getImageOrientation(String imagePath) {
		// Defaults to 0. That value is also returned for normal, flipped or transposed
		// orientations, which the switch does not list; for example, ORIENTATION_ROTATE_90 gives
		// 90.
		int rotate = 0;
		try {

			File imageFile = new File(imagePath);
			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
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
		} catch (IOException e) {
			// An unreadable file or missing EXIF data is only logged, and the method returns 0.
			e.printStackTrace();
		}
		return rotate;
	}
}
