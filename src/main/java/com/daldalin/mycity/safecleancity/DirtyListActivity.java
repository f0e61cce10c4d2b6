/*
 * Lists the complaint rows stored locally in tbl_clean_city whose ImageStatus is 'Bad', and lets
 * the user photograph each one as a clean or verify picture. A row action stores the row id in the
 * static _off_IDforClean and the photo kind in _verifiedUploaded, then opens the camera with
 * fileUri as the output file. When the camera returns, Base64EncodingDecoding scales, rotates and
 * encodes the photo in the background; previewCapturedImage then inserts an offline cc_clean_image
 * row, marks the complaint 'Good' and, with a network, broadcasts to SyncDirtyAndCleanImages.
 * bindControls rebuilds the list after each change, on resume and on an UPDATE_LIST broadcast.
 * CallCleanDataWebservice is a second path that posts the same data to the "addcleanimage" service
 * and stores the row with the server's id.
 */
package com.daldalin.mycity.safecleancity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldalin.mycity.Base64EncodingDecoding.Base64Encoding;
import com.daldalin.mycity.Base64EncodingDecoding.ImageEncodingAndDecodingSetterGetter;
import com.daldalin.mycity.LocationTrackerUsingDualNetwork;
import com.daldalin.mycity.R;
import com.daldalin.mycity.SlidingDrawerAdapter.ExpandableAdapterForNavigationDrawerCleanCity;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.database.DBAdapter;
import com.daldalin.mycity.network.WebserviceClass;
import com.daldalin.mycity.syncing.SyncDirtyAndCleanImages;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selected row, the photo kind and the output file are kept in fields between the camera
 * launch and its result, because the result comes back through onActivityResult rather than
 * through a return value.
 */
public class DirtyListActivity extends ActionBarActivity{
	ListView _DirtyList;
	/**
	 * Rows currently shown; the int id passed to CleanImage, verifyCleanImage and
	 * openImageInGalleryWithDefaultURI is a position in this list, so an id outside its size
	 * throws IndexOutOfBoundsException.
	 */
	List<SetterGetterForDirtyListItems> _rowlist;
	/**
	 * _dbAdapter is replaced by a new, freshly opened adapter in bindControls, CleanImage and
	 * verifyCleanImage, and each of these closes it before returning.
	 */
	ListAdapter _listadapter; DBAdapter _dbAdapter; 
	TextView tvclean,tvdirty,tvnodirtypic;
	RelativeLayout rlClean;
	RelativeLayout rlDirty;
	
	/**
	 * Latitude and longitude start as the text "0.0"; previewCapturedImage overwrites them from
	 * the location tracker, and CallCleanDataWebservice skips geocoding while either one is still
	 * "0.0".
	 */
	String _latitude = "0.0";
	String _longitude = "0.0";
	/**
	 * Filled only by geocoding in CallCleanDataWebservice; previewCapturedImage always stores an
	 * empty address instead.
	 */
	String _address = "";
	
	//Navigation Bar related variables
	DrawerLayout drawer_layout;
	ExpandableListView left_drawer;
	ActionBarDrawerToggle _toggleActionBar;
	private RelativeLayout mDrawer;
	
	/*************************************************** Code for Capture Image *****************************************************************/
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Saved and restored through the instance-state bundle, because the activity can be recreated
	 * while the camera app has the foreground.
	 */
	private Uri fileUri; // file url to store image/video
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	private static final String IMAGE_DIRECTORY_NAME = "99MyCity";
	/**
	 * Action string the broadcast receiver below listens for; a sender must put RESULT = 1 in the
	 * extras to make the list reload.
	 */
	public static final String UPDATE_LIST = "com.daldalin.mycity.safecleancity.DirtyListActivity";
	/**
	 * Static, so the value is shared by every instance of this activity; it is pasted unquoted
	 * into SQL where-clauses such as "off_CleanPID = 12" in previewCapturedImage and
	 * CallCleanDataWebservice.
	 */
	public static String _off_IDforClean;
	/**
	 * Request parameters for the "addcleanimage" call; onPreExecute creates the list and
	 * doInBackground appends the address and image before sending it.
	 */
	LocationTrackerUsingDualNetwork _locationTrack;  List<NameValuePair> _nameValuePair;
	ProgressDialog _progressDialog;
	
	/**
	 * Chooses which columns the next photo fills: false writes clean_image and clean_uploaded,
	 * true writes verify_image, verify_date and verified_uploaded. CleanImage and verifyCleanImage
	 * set it before capture starts; it is kept across a recreation while the camera is open.
	 */
	public boolean _verifiedUploaded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a request to the VM to collect garbage; it may be ignored and does not affect what
		// follows.
		System.gc();
		initializeActivity();
	}
	
	private void initializeActivity()
	{
		setContentView(R.layout.activity_dirty_list);
		getSupportActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.actionbar_background_image));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Submit Clean Pic");
		_DirtyList = (ListView) findViewById(android.R.id.list);
		_DirtyList.setFastScrollEnabled(true);
		tvclean = (TextView) findViewById(R.id.tvclean);
		tvdirty = (TextView) findViewById(R.id.tvdirty);
		tvnodirtypic = (TextView) findViewById(R.id.tvnodirtypic);
		
		left_drawer = (ExpandableListView) findViewById(R.id.left_drawer);
		drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawer = (RelativeLayout) findViewById(R.id.drawer);
		
		left_drawer.setGroupIndicator(null);
		left_drawer.setChildIndicator(null);
		initDrawer();
	}
	
	private void initDrawer()
	{
		ArrayList<String> _list = new ArrayList<String>();
		_list.add("Home");
		_list.add("Map");
		_list.add("All Images");
		// A user whose stored role is "Cleaner" gets four entries (Home, Map, All Images, Add
		// Clean); any other role also gets "Add Dirty", giving five.
		if(!CommonUtility.getGlobalString(this,"USER_ROLE").equals("Cleaner"))
		{	
			_list.add("Add Dirty");
		}
		_list.add("Add Clean");
		
		ArrayList<Object> _list1 = new ArrayList<Object>();
		
		left_drawer.setAdapter(new ExpandableAdapterForNavigationDrawerCleanCity(this,_list,_list1,left_drawer,drawer_layout));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
		// The drawer callbacks only call super, so the toggle keeps the home indicator in step
		// with the drawer and does nothing else; both accessibility strings point at the same
		// resource.
		_toggleActionBar = new ActionBarDrawerToggle(this,drawer_layout,R.drawable.back_icon,R.string.hello_world,R.string.hello_world) {
			@Override
			public void onDrawerClosed(View view)
			{ 
				 super.onDrawerClosed(view);
	         }
			@Override
		     public void onDrawerOpened(View drawerView)
		     {      
				 super.onDrawerOpened(drawerView);
		     }
		};
		drawer_layout.setDrawerListener(_toggleActionBar); 
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Called after the activity's own restore so the indicator reflects whether the drawer was
		// left open or closed.
		_toggleActionBar.syncState();
	}
	
	/**
	 * Rebuilds _rowlist from the database each time and installs a new adapter, rather than
	 * updating the old one. The query returns rows newest off_CleanPID first; a null or empty
	 * result hides the list and shows tvnodirtypic instead.
	 */
	private void bindControls()
	{
		_rowlist = new ArrayList<SetterGetterForDirtyListItems>();
		_dbAdapter = new DBAdapter(DirtyListActivity.this);
		_dbAdapter.open();
		ArrayList<HashMap<String, String>> _list = _dbAdapter.getAllRecordsByQuery("Select * from tbl_clean_city where ImageStatus = 'Bad' ORDER BY off_CleanPID DESC");
		if (_list != null && _list.size() > 0)
		{
			for (int i = 0; i < _list.size(); i++)
			{
				// Only rows whose status is exactly "Bad" become list items, the same filter the
				// query already applies.
				if (_list.get(i).get("ImageStatus").equals("Bad"))
				{
					SetterGetterForDirtyListItems _itemt = new SetterGetterForDirtyListItems(_list.get(i).get("off_CleanPID"), _list.get(i).get("WardName"), _list.get(i).get("ImageStatus"), _list.get(i).get("DirtyImage"), _list.get(i).get("Latitude"), _list.get(i).get("Longitude"), _list.get(i).get("Address"),
							_list.get(i).get("AddedDateDirty"));
					_rowlist.add(_itemt);
				}
			}
			_listadapter = new ListAdapter(DirtyListActivity.this, _rowlist);
			_DirtyList.setAdapter(_listadapter);
			_DirtyList.setVisibility(View.VISIBLE);
			tvnodirtypic.setVisibility(View.GONE);
		}
		else
		{
			_DirtyList.setVisibility(View.GONE);
			tvnodirtypic.setVisibility(View.VISIBLE);
		}
		// The adapter is closed here, so the list items must not depend on an open cursor; every
		// value has already been copied into SetterGetterForDirtyListItems objects.
		_dbAdapter.close();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloading on every resume drops rows that were marked 'Good' while another screen or the
		// camera was in front.
		bindControls();
		// The receiver is registered here and unregistered in onStop, so list refresh broadcasts
		// are handled only between these two callbacks.
		registerReceiver(receiver, new IntentFilter(UPDATE_LIST));
	}
	
	@Override
	protected void onStop()
	{
		// Unregistering before super.onStop matches the registration in onResume; a broadcast
		// arriving after this point no longer reaches the receiver.
		unregisterReceiver(receiver);
		super.onStop();
	}
	
	/**
	 * Reacts only when the extras contain RESULT equal to 1; getInt returns 0 for a missing key,
	 * so a broadcast without that key is ignored just like one without extras.
	 */
	public BroadcastReceiver	receiver	= new	BroadcastReceiver()
	{
		@Override	public void onReceive(Context context, Intent intent)
		{
			Bundle	bundle = intent.getExtras();
			if (bundle != null)
			{
				int	result	= bundle.getInt("RESULT");
				if(result == 1)
				{
					// Clearing and notifying empties the visible list at once; bindControls then
					// replaces the adapter with freshly loaded rows.
					_rowlist.clear();
					if (_listadapter != null)
					{
						_listadapter.notifyDataSetChanged(); 
					}
					bindControls();
					// The receiver removes its own registration and registers again for the same
					// action, so it stays subscribed to UPDATE_LIST after the refresh.
					unregisterReceiver(receiver);
					registerReceiver(receiver,new IntentFilter(UPDATE_LIST));
				}
			}
		}
	}; 
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dirty_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here.
		int id = item.getItemId();
		switch (id)
		{ 
		case android.R.id.home:
			// The home button toggles mDrawer, the drawer container, instead of navigating up.
			if(drawer_layout.isDrawerOpen(mDrawer))
			{
				drawer_layout.closeDrawer(mDrawer);
				
			}
			else
			{
				drawer_layout.openDrawer(mDrawer);
			} 
			return true;
		
		
		case R.id.action_cancel: 
			finish();
			return true; 
		
		case R.id.action_add_new:
				
			// Empties the shared static list of good and bad photo paths before moving to the add
			// screen, so that screen starts with no paths left over from an earlier run.
			if (SetterGetterForImagePathOfIDProof._urlforGoodBadPhoto.size() > 0) {
				SetterGetterForImagePathOfIDProof._urlforGoodBadPhoto.clear();};
				
			// Cleaners go to ComplaintListActivity with drawer group 2, everyone else to
			// PicSubmitNewActivity with group 3; the static group position is set before the
			// screen starts, and this activity finishes in both cases.
			if(CommonUtility.getGlobalString(this, "USER_ROLE").equals("Cleaner"))
			{
				Intent _intent = new Intent(this,ComplaintListActivity.class);
				ExpandableAdapterForNavigationDrawerCleanCity._groupPositionToOpen = 2;
				this.startActivity(_intent);
				finish();
			}
			else
			{
				Intent _intent = new Intent(this,PicSubmitNewActivity.class);
				ExpandableAdapterForNavigationDrawerCleanCity._groupPositionToOpen = 3;
				this.startActivity(_intent);
				finish();
			}
			return true;
		
		case R.id.action_map:

			// Opens the map with drawer group 1 and stores FROM_DRAWER as "NO" before starting it,
			// then finishes this activity.
			Intent _intent = new Intent(this, ComplaintListMap.class);
			ExpandableAdapterForNavigationDrawerCleanCity._groupPositionToOpen =  1;
			CommonUtility.setGlobalString(this, "FROM_DRAWER", "NO");

			startActivity(_intent);
			finish();

			return true;
		
		}

		// Any item not handled above, including the drawer toggle's own handling, goes to the
		// default implementation.
		return super.onOptionsItemSelected(item);
	}

	/************************************************************
	 * Capturing Image from camera
	 ************************
	 */
	
	public void CleanImage(int id)
	{
		// Clearing the flag before capture makes previewCapturedImage and CallCleanDataWebservice
		// write the clean_image columns. The id is a list position; the row's off_CleanPID is kept
		// in _off_IDforClean until the encoded photo is saved.
		_verifiedUploaded = false;
		_dbAdapter = new DBAdapter(this);
		_dbAdapter.open();
		_off_IDforClean = _rowlist.get(id).getClean_id();
		// The camera opens only when tbl_clean_city still holds a row with this off_CleanPID; with
		// no matching row a toast is shown and nothing else changes.
		if(_dbAdapter.getRecordCount("tbl_clean_city", "off_CleanPID", "off_CleanPID = "+ _off_IDforClean) > 0)
		{
			// Clears the shared static list of clean photo paths before a new capture starts.
			if (SetterGetterForImagePathOfIDProof._urlforCleanPhoto.size() > 0) {
				SetterGetterForImagePathOfIDProof._urlforCleanPhoto.clear();
			}
			
			captureImage(_rowlist.get(id).getClean_id());
		}
		else
		{
			Toast.makeText(getApplicationContext(), "This image is unassigned to you. ", Toast.LENGTH_SHORT).show();
		}
		
		// The adapter is closed on both branches; the camera result arrives later and
		// previewCapturedImage opens its own adapter.
		_dbAdapter.close();
	}

	private void captureImage(final String _off_id)
	{
		Runnable _launchCamera = new Runnable()
		{
			@Override
			public void run()
			{
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// Sets the field before launching, because onActivityResult reads the captured
				// photo from fileUri.getPath() rather than from the returned Intent.
				fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
				if (fileUri == null)
				{
					Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
					return;
				}
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

				// start the image capture Intent
				startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
			}
		};
		// Launching the camera through runOnUiThread keeps the startActivityForResult call on the
		// main thread; when the caller is already on that thread the Runnable runs immediately.
		runOnUiThread(_launchCamera);

	}

	/*
	 * Here we store the file url as it will be null after returning from camera
	 * app
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// save file url and photo kind in bundle as they will be reset on screen
		// orientation changes
		outState.putParcelable("file_uri", fileUri);
		// The keys "file_uri" and "verified_uploaded" must match the ones read in
		// onRestoreInstanceState, or a recreated activity would save the photo to the wrong
		// columns or lose its path.
		outState.putBoolean("verified_uploaded", _verifiedUploaded);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// get the file url and photo kind
		fileUri = savedInstanceState.getParcelable("file_uri");
		_verifiedUploaded = savedInstanceState.getBoolean("verified_uploaded");
	}

	/**
	 * Receiving activity result method will be called after closing the camera
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// if the result is capturing Image
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE)
		{
			// Only RESULT_OK starts the encoding task; the camera has written the photo to
			// fileUri, whose path is passed as the task's single argument.
			if (resultCode == RESULT_OK)
			{
				// successfully captured the image
				new Base64EncodingDecoding().execute(fileUri.getPath());
			}
			else if (resultCode == RESULT_CANCELED)
			{
				// user cancelled Image capture
				Toast.makeText(getApplicationContext(), "User cancelled image capture", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// failed to capture image
				Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Maps the EXIF orientation tag to clockwise degrees: ROTATE_90 gives 90, ROTATE_180 gives
	 * 180, ROTATE_270 gives 270. Every other tag value, including normal and the flipped variants,
	 * gives 0, and an IOException while reading the file also gives 0, so the caller never has to
	 * handle a failure.
	 */
	public static int getImageOrientation(String imagePath){
	    int rotate = 0;
	    try {

	            File imageFile = new File(imagePath);
	            ExifInterface exif = new ExifInterface(
	                    imageFile.getAbsolutePath());
	            int orientation = exif.getAttributeInt(
	                    ExifInterface.TAG_ORIENTATION,
	                    ExifInterface.ORIENTATION_NORMAL);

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
	        e.printStackTrace();
	    }
	    return rotate;
	}

	/**
	 * Runs image decoding and encoding off the main thread. The encoded string is handed back
	 * through the static ImageEncodingAndDecodingSetterGetter, the same place previewCapturedImage
	 * reads it from, so that value must not change between doInBackground and the save.
	 */
	public class Base64EncodingDecoding extends AsyncTask<String, String, String>
	{
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			_progressDialog = new ProgressDialog(DirtyListActivity.this);
			_progressDialog.setMessage("Processing Image...");
			_progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The decoder rounds the sample size down to a power of two, so 10 acts as 8: a
			// 4000x3000 photo decodes to about 500x375 pixels, which keeps the Base64 string
			// small.
			options.inSampleSize = 10;
			Bitmap bitmap = BitmapFactory.decodeFile(params[0],options);
			Matrix matrix = new Matrix();
			matrix.postRotate(getImageOrientation(params[0]));
			// Rotating with the EXIF angle makes the stored picture upright; for 90 or 270 degrees
			// the sides swap, so 500x375 becomes 375x500. The filter flag smooths the rotated
			// pixels.
			Bitmap rotatedBitmap= Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			
			// Base64Encode writes its result into the static holder; the return statement reads it
			// back from there rather than from this call.
			Base64Encoding.Base64Encode(rotatedBitmap);
			
			// The pixels are released once encoding is done; only the encoded string is needed
			// from here on.
			rotatedBitmap.recycle();
			return ImageEncodingAndDecodingSetterGetter.get_base64EncodedValue();
		}
        
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// A null or empty encoding skips the save, leaving the row "Bad". The dialog closes
			// whether or not the photo was saved.
			if (result != null && result.length() > 0)
			{
				previewCapturedImage();				
			}
			if(_progressDialog != null && _progressDialog.isShowing())
			{
				_progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Saves the encoded photo as a new offline cc_clean_image row linked to the selected
	 * complaint, then marks that complaint 'Good' so it leaves the list. It runs from
	 * onPostExecute on the main thread, after the encoding task has stored its result in
	 * ImageEncodingAndDecodingSetterGetter.
	 */
	private void previewCapturedImage() 
	{
		try 
		{
				DBAdapter _dbAdapter;
				_dbAdapter = new DBAdapter(this);
				_dbAdapter.open();
				ContentValues _contentValue = new ContentValues();
				
				// The new local id is one past the larger of the table's maximum and the stored
				// MAX_CLEAN_ID. Examples: local max 40 and MAX_CLEAN_ID "55" gives 56; local max
				// 55 and "55" gives 56; local max 60 gives 61; a missing, empty or "null"
				// MAX_CLEAN_ID uses local max + 1. A non-numeric MAX_CLEAN_ID makes
				// Integer.valueOf throw NumberFormatException, which the catch below does not
				// handle.
				if(CommonUtility.getGlobalString(this, "MAX_CLEAN_ID") != null && !CommonUtility.getGlobalString(this, "MAX_CLEAN_ID").equals("") && !CommonUtility.getGlobalString(this, "MAX_CLEAN_ID").equals("null"))
				{
					if(_dbAdapter.getMaxColumnDataFromTable("off_clean_img_pid","cc_clean_image") < Integer.valueOf(CommonUtility.getGlobalString(this, "MAX_CLEAN_ID")))
					{
						_contentValue.put("off_clean_img_pid",(Integer.valueOf(CommonUtility.getGlobalString(this, "MAX_CLEAN_ID"))+1));				
					}
					else
					{
						_contentValue.put("off_clean_img_pid",(_dbAdapter.getMaxColumnDataFromTable("off_clean_img_pid", "cc_clean_image")+1));				
					}
				}
				else
				{
					_contentValue.put("off_clean_img_pid",(_dbAdapter.getMaxColumnDataFromTable("off_clean_img_pid", "cc_clean_image")+1));				
				}
				
				// No server id exists yet for an offline row, so "0" is stored;
				// CallCleanDataWebservice stores the id from the server's reply instead.
				_contentValue.put("clean_img_pid","0");
				
				// Both branches store the complaint's CleanPID, including when it is "0"; if
				// getSingleValue returns null, equals throws and the catch below skips the save.
				if(_dbAdapter.getSingleValue("tbl_clean_city","CleanPID", "off_CleanPID = " + _off_IDforClean).equals("0"))
				{
					_contentValue.put("dirty_id", "0");	
				}
			
				
				else
				{
					_contentValue.put("dirty_id", _dbAdapter.getSingleValue("tbl_clean_city", "CleanPID", "off_CleanPID = " + _off_IDforClean));	
				}

				// Coordinates are read at save time and also kept in the activity fields, where
				// CallCleanDataWebservice would read them.
				_locationTrack = new LocationTrackerUsingDualNetwork(this);
				_latitude = String.valueOf(_locationTrack.getLatitude());
				_longitude = String.valueOf(_locationTrack.getLongitude());
				_contentValue.put("user_id", CommonUtility.getUserId(this));
				_contentValue.put("latitude", _latitude);
				_contentValue.put("longitude",_longitude);
				_contentValue.put("address", "");
				_contentValue.put("city_id", "52");
				
				// The photo kind chosen before capture decides which columns receive the image;
				// the matching upload flag is "1" here, while the online path stores "0" after the
				// server has accepted the photo.
				if(_verifiedUploaded)
				{
					_contentValue.put("verify_date",CommonUtility.getCurrentDateTime());
					_contentValue.put("verify_image",ImageEncodingAndDecodingSetterGetter.get_base64EncodedValue());
					_contentValue.put("verified_uploaded", "1");
				}
				else
				{
					_contentValue.put("clean_image",ImageEncodingAndDecodingSetterGetter.get_base64EncodedValue());
					_contentValue.put("clean_uploaded", "1");
				}
				
				
				_contentValue.put("create_date",CommonUtility.getCurrentDateTime());
				_contentValue.put("update_date",CommonUtility.getCurrentDateTime());
				_contentValue.put("off_CleanPID",_off_IDforClean);
				_contentValue.put("is_offline", "1");
				
				// insertData returns -1 when the insert fails; only a successful insert changes
				// the complaint to 'Good', shows the toast and, with a network, sends the
				// broadcast. After a failed insert the row stays 'Bad' and no message is shown.
				if(_dbAdapter.insertData("cc_clean_image", _contentValue) != -1)
				{
					ContentValues _cvToUpdate = new ContentValues();
					_cvToUpdate.put("ImageStatus", "Good");
					_dbAdapter.updateData("tbl_clean_city", _cvToUpdate, "off_CleanPID = " + _off_IDforClean);
					Toast.makeText(this, "Clean Image Saved Successfully.", Toast.LENGTH_SHORT).show();
					
					if(CommonUtility.isNetworkAvailable(this))
					{
						// An explicit broadcast aimed at the SyncDirtyAndCleanImages receiver
						// class, so the offline row can be sent without waiting for another
						// trigger.
						Intent _intentToCallBroadcast = new Intent(this, SyncDirtyAndCleanImages.class);
						sendBroadcast(_intentToCallBroadcast);
					}
					
					// The isShowing check avoids acting on a dialog that is already closed;
					// onPostExecute runs the same check right after this method returns.
					if(_progressDialog != null && _progressDialog.isShowing())
					{
						_progressDialog.dismiss();
					}
				}
				
				_dbAdapter.close();	
				
				// Reloading after the save removes the complaint, now 'Good', from the list.
				bindControls();
		}	
		
		catch (NullPointerException e)
		{
			// A NullPointerException anywhere above ends the method here, skipping the status
			// update, close and list reload.
			e.printStackTrace();
		} 
	}
	
	
		public void editWard(int id) {}

		/**
		 * Creating file uri to store image/video; null when no file can be made
		 */
		public Uri getOutputMediaFileUri(int type) {
			File _mediaFile = getOutputMediaFile(type);
			return _mediaFile == null ? null : Uri.fromFile(_mediaFile);
		}

		/**
		 * Returns the position of the last item whose text equals myString ignoring case, or 0
		 * when none matches, so a miss cannot be told apart from a match at position 0. Example:
		 * items "A", "b", "B" and "b" give 2.
		 */
		int getIndex(Spinner spinner, String myString) 
		{
			int index = 0;
			for (int i = 0; i < spinner.getCount(); i++)
			{
				if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString))
				{
					index = i;
				}
			}
			return index;
		}

		/**
		 * returning image / video
		 */
		private static File getOutputMediaFile(int type)
		{
			// Files go under the public Pictures directory in the 99MyCity folder, which is
			// created on first use; if mkdirs fails, null is returned and captureImage shows a
			// failure toast.
			File mediaFile = null;

			// External sdcard location
			File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),IMAGE_DIRECTORY_NAME);

			// Create the storage directory if it does not exist
			if (!mediaStorageDir.exists())
			{
				if (!mediaStorageDir.mkdirs()) 
				{
					Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "+ IMAGE_DIRECTORY_NAME + " directory");
					return null;					
				}
			}
			// Create a media file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.getDefault()).format(new Date());

			if (type == MEDIA_TYPE_IMAGE)
			{
				mediaFile = new File(mediaStorageDir.getPath()+ File.separator + "IMG_"+timeStamp+ ".jpg");
			} 
			else if (type == MEDIA_TYPE_VIDEO) 
			{
				mediaFile = new File(mediaStorageDir.getPath()+ File.separator + "VID_"+timeStamp+ ".mp4");
			} 
			else
			{
				// Any type other than MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO yields null.
				return null;
			}
			return mediaFile;
		}

		/**
		 * Sends the photo straight to the "addcleanimage" service and, when the reply's result is
		 * 1, stores a cc_clean_image row with the server's clean_img_pid and the upload flags set
		 * to "0". Parameters are gathered in two steps: onPreExecute reads ids and the encoded
		 * image on the main thread, and doInBackground adds the geocoded address and image fields
		 * before the call.
		 */
		public class CallCleanDataWebservice extends AsyncTask<Void,JSONObject,JSONObject>
		{
			String jString;
			JSONObject _Obj;
			ProgressDialog progressBar;
			WebserviceClass _webServiceClass;
			boolean success = false;
			DBAdapter _dbAdapter;
			String CleanImage = "";
			Geocoder geocoder = null;
			
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				
				geocoder = new Geocoder(DirtyListActivity.this, Locale.ENGLISH);
				
				progressBar = new ProgressDialog(DirtyListActivity.this);
				progressBar.setMessage("Processing Image...");
				// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
				progressBar.setCancelable(false);
				progressBar.show();
				
				_dbAdapter = new DBAdapter(DirtyListActivity.this);
				_dbAdapter.open();
				
				_webServiceClass = new WebserviceClass();
				_nameValuePair = new ArrayList<NameValuePair>();
				// This local adapter shadows the field opened just above; the reads below use the
				// local one, and both are closed at the end of this method.
				DBAdapter _dbAdapter = new DBAdapter(DirtyListActivity.this);
				_dbAdapter.open();
				
				_nameValuePair.add(new BasicNameValuePair("device_id",
						 Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));	
				_nameValuePair.add(new BasicNameValuePair("authcode",CommonUtility.getAuthCode(DirtyListActivity.this)));	
				
				// Same id rule as in previewCapturedImage: one past the larger of the local
				// maximum and MAX_CLEAN_ID.
				if(CommonUtility.getGlobalString(DirtyListActivity.this, "MAX_CLEAN_ID") != null && !CommonUtility.getGlobalString(DirtyListActivity.this, "MAX_CLEAN_ID").equals("") && !CommonUtility.getGlobalString(DirtyListActivity.this, "MAX_CLEAN_ID").equals("null"))
				{
					if(_dbAdapter.getMaxColumnDataFromTable("off_clean_img_pid","cc_clean_image") < Integer.valueOf(CommonUtility.getGlobalString(DirtyListActivity.this, "MAX_CLEAN_ID")))
					{
						_nameValuePair.add(new BasicNameValuePair("off_clean_img_pid",String.valueOf(Integer.valueOf(CommonUtility.getGlobalString(DirtyListActivity.this, "MAX_CLEAN_ID"))+1)));
					}
					else
					{
						_nameValuePair.add(new BasicNameValuePair("off_clean_img_pid",String.valueOf(_dbAdapter.getMaxColumnDataFromTable("off_clean_img_pid", "cc_clean_image")+1)));
					}
				}
				else
				{
					_nameValuePair.add(new BasicNameValuePair("off_clean_img_pid",String.valueOf(_dbAdapter.getMaxColumnDataFromTable("off_clean_img_pid", "cc_clean_image")+1)));
				}
				
				_nameValuePair.add(new BasicNameValuePair("clean_img_pid",""));
				_nameValuePair.add(new BasicNameValuePair("dirty_id",_dbAdapter.getSingleValue("tbl_clean_city", "CleanPID", "off_CleanPID = " + _off_IDforClean)));
				_nameValuePair.add(new BasicNameValuePair("user_id",CommonUtility.getUserId(DirtyListActivity.this)));
				// Coordinates come from the activity fields, so they hold whatever the last save
				// stored, or "0.0" when nothing has set them yet.
				_nameValuePair.add(new BasicNameValuePair("latitude",_latitude));
				_nameValuePair.add(new BasicNameValuePair("longitude",_longitude));
				_nameValuePair.add(new BasicNameValuePair("city_id","52"));
				_nameValuePair.add(new BasicNameValuePair("create_date",CommonUtility.getCurrentDateTime()));
				_nameValuePair.add(new BasicNameValuePair("update_date",CommonUtility.getCurrentDateTime()));
				
				// The encoded image is read once here; later changes to the shared holder do not
				// affect this request or the row saved afterwards.
				CleanImage = ImageEncodingAndDecodingSetterGetter.get_base64EncodedValue();
				
				_dbAdapter.close();
				this._dbAdapter.close();
			}
			
			@Override
			protected JSONObject doInBackground(Void... params)
			{
				// Geocoding runs only when neither coordinate is "0.0", and it runs here off the
				// main thread. At most one result is requested; getAddressLine returns null for a
				// line that does not exist, and string concatenation writes it as "null".
				if(!_latitude.trim().equals( "0.0") && !_longitude.trim().equals("0.0"))
				{
					try 
					{
				        List<Address> addresses = geocoder.getFromLocation(Double.valueOf(_latitude),Double.valueOf(_longitude),1);
				       
				        if(addresses != null && addresses.size() >0)
				        {
					        String add = addresses.get(0).getAddressLine(0);
					        String city = addresses.get(0).getAddressLine(1);
				            String country = addresses.get(0).getAddressLine(2);
				            _address = add + " " + city + " " + country;
				        }
				    } 
					catch (IOException e) 
				    {
						// An IOException from the geocoder leaves _address unchanged, so the
						// request still goes out with the previous or empty address.
						e.printStackTrace();
				    }
				}
				
				if(_address != null)
				{
					_nameValuePair.add(new BasicNameValuePair("address",_address));
				}
				else
				{
					_nameValuePair.add(new BasicNameValuePair("address",""));
				}
				
				// The flag set before capture chooses between sending verify_image with
				// verify_date and sending clean_image.
				if(_verifiedUploaded)
				{
					_nameValuePair.add(new BasicNameValuePair("verify_date",CommonUtility.getCurrentDateTime()));
					_nameValuePair.add(new BasicNameValuePair("verify_image",CleanImage));
				}
				else
				{
					_nameValuePair.add(new BasicNameValuePair("clean_image",CleanImage));
				}
				
				// The activity and the method name are passed along with the parameters; a null
				// result is treated as a failed call in onPostExecute.
				return _webServiceClass.callWebservice(DirtyListActivity.this, "addcleanimage", _nameValuePair);
			}
			
			@Override
			protected void onPostExecute(JSONObject result)
			{
				super.onPostExecute(result);
				
				if(result != null)
				{
					try {
						// Only a result of 1 saves locally; any other value shows the server's
						// message. A missing "result" or "message" key throws JSONException, which
						// is logged, and the dialog is still closed below.
						if(result.getInt("result") == 1)
						{
							
							DBAdapter _dbAdapter;
							_dbAdapter = new DBAdapter(DirtyListActivity.this);
							_dbAdapter.open();
							ContentValues _contentValue = new ContentValues();
							
							if(CommonUtility.getGlobalString(DirtyListActivity.this, "MAX_CLEAN_ID") != null && !CommonUtility.getGlobalString(DirtyListActivity.this, "MAX_CLEAN_ID").equals("") && !CommonUtility.getGlobalString(DirtyListActivity.this, "MAX_CLEAN_ID").equals("null"))
							{
								// The id is computed again here, after the call, using the same
								// rule as in onPreExecute.
								if(_dbAdapter.getMaxColumnDataFromTable("off_clean_img_pid","cc_clean_image") < Integer.valueOf(CommonUtility.getGlobalString(DirtyListActivity.this, "MAX_CLEAN_ID")))
								{
									_contentValue.put("off_clean_img_pid",(Integer.valueOf(CommonUtility.getGlobalString(DirtyListActivity.this, "MAX_CLEAN_ID"))+1));				
								}
								else
								{
									_contentValue.put("off_clean_img_pid",(_dbAdapter.getMaxColumnDataFromTable("off_clean_img_pid", "cc_clean_image")+1));				
								}
							}
							else
							{
								_contentValue.put("off_clean_img_pid",(_dbAdapter.getMaxColumnDataFromTable("off_clean_img_pid", "cc_clean_image")+1));				
							}
							
							// Unlike the offline path, the stored clean_img_pid is the id returned
							// by the server.
							_contentValue.put("clean_img_pid", result.getString("clean_img_pid"));
							_contentValue.put("dirty_id",_dbAdapter.getSingleValue("tbl_clean_city", "CleanPID", "off_CleanPID = " + _off_IDforClean));	
							_contentValue.put("user_id",CommonUtility.getUserId(DirtyListActivity.this));
							_contentValue.put("latitude", _latitude);
							_contentValue.put("longitude",_longitude);
							_contentValue.put("address",_address);
							_contentValue.put("city_id","52");
							
							if(_verifiedUploaded)
							{
								_contentValue.put("verify_date",CommonUtility.getCurrentDateTime());
								_contentValue.put("verify_image",CleanImage);
								_contentValue.put("verified_uploaded", "0");
							}
							else
							{
								_contentValue.put("clean_image",CleanImage);
								_contentValue.put("clean_uploaded", "0");
							}
							
							_contentValue.put("create_date",CommonUtility.getCurrentDateTime());
							_contentValue.put("update_date",CommonUtility.getCurrentDateTime());
							_contentValue.put("off_CleanPID",_off_IDforClean);
							_contentValue.put("is_offline", "0");
							
							// As in previewCapturedImage, the complaint turns 'Good' only after a
							// successful insert, which then removes it from the list on the reload
							// below.
							if(_dbAdapter.insertData("cc_clean_image", _contentValue) != -1)
							{
								Toast.makeText(DirtyListActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
								
								ContentValues _cvToUpdate = new ContentValues();
								_cvToUpdate.put("ImageStatus", "Good");
								_dbAdapter.updateData("tbl_clean_city", _cvToUpdate, "off_CleanPID = " + _off_IDforClean);
								
							}
							
							_dbAdapter.close();	
							
							bindControls();
							
							progressBar.dismiss();
						}
						else
						{
							Toast.makeText(DirtyListActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} 
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					Toast.makeText(DirtyListActivity.this, "Some error occured please try again", Toast.LENGTH_SHORT).show();
				}
				// On success the dialog was already dismissed above; Dialog.dismiss does nothing
				// when the dialog is no longer showing, so this second call has no effect.
				progressBar.dismiss();
			}
		}
	
	public void verifyCleanImage(int id)
	{
		_dbAdapter = new DBAdapter(DirtyListActivity.this);
		_dbAdapter.open();
		_off_IDforClean = _rowlist.get(id).getClean_id();
		// The flag is set before the row check, so it stays true even when no camera opens, until
		// CleanImage clears it.
		_verifiedUploaded = true;
		
		// Apart from the flag, this follows the same checks as CleanImage: the camera opens only
		// when a tbl_clean_city row with this off_CleanPID exists.
		if(_dbAdapter.getRecordCount("tbl_clean_city", "off_CleanPID", "off_CleanPID = "+ _off_IDforClean) > 0)
		{
			if (SetterGetterForImagePathOfIDProof._urlforCleanPhoto.size() > 0) {
				SetterGetterForImagePathOfIDProof._urlforCleanPhoto.clear();
			}
			
			captureImage(_rowlist.get(id).getClean_id());
		}
		else
		{
			Toast.makeText(getApplicationContext(), "This image is unassigned to you. ", Toast.LENGTH_SHORT).show();
		}
		
		_dbAdapter.close();
	}
	
	public void openImageInGalleryWithDefaultURI(int id)
	{
		// a long value holds encoded image data rather than a file path
		if (_rowlist.get(id).getClean_img_str().length() > 200)
		{
			// Long values open the in-app viewer, which receives the row's clean id rather than
			// the string itself, under the key "IMAGE_PATH" with the title passed under "TITTLE".
			Intent _intentToEnlargeDirtyImage = new Intent(DirtyListActivity.this, EnlargedCleanDirtyImageActivity.class);
			// set parameter to pass

			_intentToEnlargeDirtyImage.putExtra("IMAGE_PATH", _rowlist.get(id).getClean_id());
			_intentToEnlargeDirtyImage.putExtra("TITTLE", "Dirty Image");
			startActivity(_intentToEnlargeDirtyImage);
		}
		else
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + _rowlist.get(id).getClean_img_str()), "image/*");
			startActivity(intent);
		}
	}
}
