/*
 * Screen for photographing a dirty spot and saving it as an offline record. The report button
 * checks that a location provider is on, then starts the camera with a file in a public Pictures
 * folder as its output. The file's Uri survives recreation through the saved instance state. When
 * the camera returns OK, an AsyncTask shrinks, rotates and Base64-encodes the photo into a shared
 * static holder. Back on the UI thread it shows the photo, writes a tbl_clean_city row with
 * current coordinates, and opens the map screen. The other button opens the dirty list, and the
 * home icon toggles a five-entry navigation drawer.
 */
package com.daldalin.mycity.safecleancity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.LocationManager;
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
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldalin.mycity.Base64EncodingDecoding.Base64Encoding;
import com.daldalin.mycity.Base64EncodingDecoding.ImageEncodingAndDecodingSetterGetter;
import com.daldalin.mycity.LocationTrackerUsingDualNetwork;
import com.daldalin.mycity.R;
import com.daldalin.mycity.SlidingDrawerAdapter.ExpandableAdapterForNavigationDrawerCleanCity;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.database.DBAdapter;
import com.daldalin.mycity.network.WebserviceClass;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;

public class PicSubmitNewActivity extends ActionBarActivity implements
		View.OnClickListener {

	/**
	 * Preview of the decoded photo; hidden while encoding runs and shown again only when encoding
	 * produced a non-empty string.
	 */
	ImageView imgviewcaptured;
	
	/**
	 * Camera output target, set in captureImage and read in onActivityResult; it is saved and
	 * restored because the activity may be recreated while the camera app is in front.
	 */
	private Uri fileUri;
	/**
	 * Folder name under the public Pictures directory, also used as the log tag when the folder
	 * cannot be created.
	 */
	private static final String IMAGE_DIRECTORY_NAME = "99MyCity";
	File file;
	Button btnreportdirtypic, btnsubmitcleanpic;

	/**
	 * Matched in onActivityResult so that only results from this camera launch are handled.
	 */
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	/**
	 * The only type getOutputMediaFile accepts; any other value makes it return null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	Context _context;
	LocationTrackerUsingDualNetwork _locationTrack;
	/**
	 * The string "0.0" doubles as the no-fix marker that saveDataToLocalDatabase compares both
	 * coordinates against.
	 */
	String _latitude = "0.0", _longitude = "0.0", _address = "";
	DBAdapter _dbAdapter;
	
	WebserviceClass _webservicesObject;
	List<NameValuePair> _nameValuePair;
	
	/**
	 * Assigned on every call to checkqueForGps.
	 */
	protected LocationManager locationManager;

	private RelativeLayout mDrawer;
	ExpandableListView left_drawer;
	DrawerLayout drawer_layout;

	ActionBarDrawerToggle _toggleActionBar;
	/**
	 * Kept as a field so the Settings button listener can dismiss the same dialog it belongs to.
	 */
	AlertDialog alertDialog;


	ProgressDialog progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeActivity();
	}

	/** Method to initialize all the activity elements and methods */
	private void initializeActivity() {
		setContentView(R.layout.activity_pic_submit_new);
		
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_background_image));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Clean City");
		_context = this;
		// Cleaners cannot report dirty pictures, so the button is hidden for them
		if(CommonUtility.getGlobalString(this, "USER_ROLE").equals("Cleaner")){
			btnreportdirtypic = (Button) findViewById(R.id.btnreportdirtypic);
			btnreportdirtypic.setVisibility(View.GONE);
		}
		else{
		// Only non-cleaners get a listener, but the field is assigned in both branches, which the
		// encoding task needs when it hides and shows this button.
		btnreportdirtypic = (Button) findViewById(R.id.btnreportdirtypic);
		btnreportdirtypic.setOnClickListener(this);
		}
		btnsubmitcleanpic = (Button) findViewById(R.id.btnsubmitcleanpic);
		btnsubmitcleanpic.setOnClickListener(this);
		
		
		imgviewcaptured = (ImageView) findViewById(R.id.imgviewcaptured);

		// Code for Drawer
		left_drawer = (ExpandableListView) findViewById(R.id.left_drawer);
		drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawer = (RelativeLayout) findViewById(R.id.drawer);

		// Removing both indicators leaves the adapter's own row views as the only visuals.
		left_drawer.setGroupIndicator(null);
		left_drawer.setChildIndicator(null);
		// Must run after the findViewById calls above, since it uses left_drawer and
		// drawer_layout.
		initDrawer();

	}

	/** Method to initialize drawer in activity */
	private void initDrawer() {

		// Group order sets the positions other code refers to: Home 0, Map 1, All Images 2, Add
		// Dirty 3, Add Clean 4; tempList is empty, so no children are passed.
		ArrayList<String> _mainGroupList = new ArrayList<String>();
		_mainGroupList.add("Home");
		_mainGroupList.add("Map");
		_mainGroupList.add("All Images");
		_mainGroupList.add("Add Dirty");
		_mainGroupList.add("Add Clean");

		ArrayList<Object> tempList = new ArrayList<Object>();

		left_drawer
				.setAdapter(new ExpandableAdapterForNavigationDrawerCleanCity(
						this, _mainGroupList, tempList, left_drawer,
						drawer_layout));

		getSupportActionBar().setHomeButtonEnabled(true);
		// enable ActionBar app icon to behave as action to toggle nav drawer
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Ties the drawer to the action bar home icon; the same string resource is used for both
		// the open and close descriptions, and both overrides only call super.
		_toggleActionBar = new ActionBarDrawerToggle(this, drawer_layout,
				R.drawable.back_icon, R.string.hello_world,
				R.string.hello_world) {

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};

		// Registering the toggle as listener keeps its icon state in step with drawer slides made
		// by swiping.
		drawer_layout.setDrawerListener(_toggleActionBar);

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Without syncState after restore, the toggle icon could show the wrong open or closed
		// state.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		_toggleActionBar.syncState();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pic_submit_new, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean thisNeedsToBeHereForIncompleteImplementation = true;
		switch (item.getItemId()) {
		case android.R.id.home:
		{
		    // The RelativeLayout inside drawer_layout is the panel that opens and closes; a home
		    // tap flips its current state and the event counts as handled.
		    if (drawer_layout.isDrawerOpen(mDrawer))
			 {
			     drawer_layout.closeDrawer(mDrawer);
			 }
			    else
			 {
			     drawer_layout.openDrawer(mDrawer);
			 }
			    thisNeedsToBeHereForIncompleteImplementation = true;
			    break;
		}

		default:
			// Every other menu item, including those inflated from the menu resource, is left to
			// the base class.
			thisNeedsToBeHereForIncompleteImplementation = super.onOptionsItemSelected(item);
		}
		return thisNeedsToBeHereForIncompleteImplementation;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnreportdirtypic:
			// When no provider is on, checkqueForGps shows the settings dialog instead, and the
			// user must tap the button again after enabling it.
			if (checkqueForGps())
				captureImage();
			break;

		case R.id.btnsubmitcleanpic:
			Intent _intent = new Intent(this, DirtyListActivity.class);
			startActivity(_intent);
			// The value 4 matches the position of "Add Clean" in the group list built in
			// initDrawer; it is set before finish so it is in place for the next screen.
			ExpandableAdapterForNavigationDrawerCleanCity._groupPositionToOpen = 4;
			finish();
			break;
		}

	}

	/**
	 * Method to save data to local database with offline option
	 */
	private void saveDataToLocalDatabase() {
		// Coordinates are read at save time, after the photo is encoded, not when the button was
		// tapped.
		_locationTrack = new LocationTrackerUsingDualNetwork(this);
		_latitude = String.valueOf(_locationTrack.getLatitude());
		_longitude = String.valueOf(_locationTrack.getLongitude());
		// Only a missing fix on both axes triggers the toast, and the save still goes ahead with
		// zeros.
		if (_latitude.trim().equals("0.0") && _longitude.trim().equals("0.0"))
			Toast.makeText(this, "GPS cordinates not fetched", Toast.LENGTH_SHORT)
					.show();
		_dbAdapter = new DBAdapter(this);
		_dbAdapter.open();

		ContentValues _contentValue = new ContentValues();
		// The local id is one past the table's current maximum, e.g. a maximum of 7 gives 8.
		_contentValue.put(
				"off_CleanPID",
				_dbAdapter.getMaxColumnDataFromTable(
						"off_CleanPID",
						"tbl_clean_city") + 1);
		// Only the dirty half of the record is filled; the clean image and clean date stay empty.
		_contentValue.put("CleanPID", 0);
		_contentValue.put("WardName", "");
		_contentValue.put("ImageStatus",
				"Bad");
		_contentValue.put("Longitude", String.valueOf(_locationTrack.getLongitude()));
		_contentValue.put("Latitude", String.valueOf(_locationTrack.getLatitude()));
		// Reads the Base64 string the encoding task left in the shared holder, so this method must
		// run only after that task has finished.
		_contentValue.put(
				"DirtyImage",
				ImageEncodingAndDecodingSetterGetter.get_base64EncodedValue());
		_contentValue.put("Address",
				"");
		_contentValue.put("ImageTitle",
				"");
		_contentValue.put("CityID",
				"52");
		_contentValue.put(
				"AddedDateDirty",
				CommonUtility.getCurrentDateTime());
		_contentValue.put("AddedDateClean",""); 
		_contentValue.put("UpdatedDate",CommonUtility.getCurrentDateTime()); 
		_contentValue.put("UserID", CommonUtility.getUserId(this));
		_contentValue.put("CleanImage", "");
		
		// is_offline "1" marks the row as stored on the device only.
		_contentValue.put("Status","1");
		_contentValue.put("is_offline","1");
		
		
		// A result of -1 skips the success toast, but the map screen opens either way.
		long result=_dbAdapter.insertData("tbl_clean_city", _contentValue);
		if(result!=-1)
		Toast.makeText(this, "Dirty Image Saved", Toast.LENGTH_SHORT).show();
		
		//open map view
		Intent _intentForMapView = new Intent(this, ComplaintListMap.class);
		// The value 1 matches the "Map" position in the drawer's group list.
		ExpandableAdapterForNavigationDrawerCleanCity._groupPositionToOpen = 1;
		// After a successful insert, the current maximum is the id of the row just added.
		_intentForMapView.putExtra("IDFORDIRTY", _dbAdapter.getMaxColumnDataFromTable(
				"off_CleanPID",
				"tbl_clean_city"));
		startActivity(_intentForMapView);
		
		// The adapter is closed only after the last query above; finish keeps Back from returning
		// to this screen.
		_dbAdapter.close();
		finish();
	}

	/**
	 * Capturing Camera Image will launch camera app requrest image capture
	 */
	private void captureImage() {
		
		// Posted with runOnUiThread, which runs it at once when called from the click handler on
		// the UI thread.
		Runnable _launchCamera=new Runnable(){
			@Override
			public void run(){
				 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Null when the Pictures subfolder cannot be created; the toast then replaces
					// the camera launch.
					fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
					if (fileUri == null) {
						Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
						return;
					}

					// With EXTRA_OUTPUT, the camera writes the full image to this file, so the
					// result handler reads the photo from fileUri rather than from the returned
					// intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
					startActivityForResult(intent,
							CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
			}
		};
		runOnUiThread(_launchCamera);
		
		
		
	}

	/**
	 * Here we store the file url as it will be null after returning from camera
	 * app
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// save file url in bundle as it will be null on screen orientation
		// changes
		outState.putParcelable("file_uri", fileUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// get the file url
		fileUri = savedInstanceState.getParcelable("file_uri");
	}

	/**
	 * Receiving activity result method will be called after closing the camera
	 * 
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for any other request code are ignored.
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {

				// encode the captured image in background
				Base64EncodingDecoding _base64EncodingDecoding=new Base64EncodingDecoding();
				// Relies on fileUri having been restored if the activity was recreated while the
				// camera was open.
				_base64EncodingDecoding.execute(fileUri.getPath());
				

			} else if (resultCode == RESULT_CANCELED) {

				// user cancelled Image capture
				Toast.makeText(getApplicationContext(),
						"User cancelled image capture", Toast.LENGTH_SHORT)
						.show();

			} else {
				// failed to capture image
				Toast.makeText(getApplicationContext(),
						"Sorry! Failed to capture image", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * save the captured image to the local database
	 * */
	private void previewCapturedImage() {
		try {
			// A NullPointerException thrown while saving is caught and printed, and in that case
			// the activity does not finish.
			saveDataToLocalDatabase();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ------------ Helper Methods ---------------------- *
	 * */

	/**
	 * Creating file uri to store image/video; null when no file can be made
	 */
	public Uri getOutputMediaFileUri(int type) {
		// Passes null through when no file could be made, so callers must check before using the
		// Uri.
		File _mediaFile = getOutputMediaFile(type);
		return _mediaFile == null ? null : Uri.fromFile(_mediaFile);
	}

	/**
	 * returning image / video
	 */
	private static File getOutputMediaFile(int type) {

		// External sdcard location
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				IMAGE_DIRECTORY_NAME);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// Folder creation failure returns null before any file name is built.
			if (!mediaStorageDir.mkdirs()) {
				Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
						+ IMAGE_DIRECTORY_NAME + " directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());
		File mediaFile;
		// The name has one-second resolution from the timestamp pattern above.
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else {
			return null;
		}

		return mediaFile;
	}

	/**
	 * Looks up the file path in the MediaStore DATA column of the first row for a content Uri;
	 * managedQuery ties the cursor to this activity's lifecycle.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Maps the EXIF orientation tag to clockwise degrees for Matrix.postRotate; normal, flipped or
	 * transposed values, and any read failure, give 0.
	 */
	public static int getImageOrientation(String imagePath) {
		int rotate = 0;
		try {

			File imageFile = new File(imagePath);
			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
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
	 * Method to check whether GPS Service is on or not
	 * 
	 */
	public boolean checkqueForGps() {
		// Checks GPS when the device has a GPS provider, otherwise checks the network provider; a
		// disabled provider shows the dialog and returns false.
		boolean isGPSEnabled, isNETWORKEnabled;
		locationManager = (LocationManager) this
				.getSystemService(LOCATION_SERVICE);
		if (locationManager.getAllProviders().contains(
				LocationManager.GPS_PROVIDER)) {
			isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (!isGPSEnabled) {
				showSettingsAlert();
				return false;
			}
		} else {
			isNETWORKEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (!isNETWORKEnabled) {
				showSettingsAlert();
				return false;
			}

		}
		return true;

	}

	/**
	 * Function to show settings alert dialog On pressing Settings button will
	 * lauch Settings Options
	 * */
	public void showSettingsAlert() {
		// A new dialog is built on each call and replaces the one held in the field.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("GPS Settings");
		alertDialog
				.setMessage("Please Enable GPS for collecting Dirty Location.");
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.setButton("Settings", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				LocationManager _locationManager = (LocationManager) _context
						.getSystemService(LOCATION_SERVICE);
				// The Settings button rechecks only GPS, even on devices that passed through the
				// network-provider branch.
				boolean isGPSEnabled = _locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if (!isGPSEnabled) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					_context.startActivity(intent);
				}
			}
		});
		if (!alertDialog.isShowing())
			alertDialog.show();
	}

	/**
	 * Runs decode, rotate and encode off the UI thread, bracketed by UI changes in onPreExecute
	 * and onPostExecute.
	 */
	public class Base64EncodingDecoding extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Hiding both buttons while encoding stops a second capture from starting during that
			// time.
			btnreportdirtypic.setVisibility(View.INVISIBLE);
			btnsubmitcleanpic.setVisibility(View.INVISIBLE);
			imgviewcaptured.setVisibility(View.GONE);
		}
		
		@Override
		protected String doInBackground(String... params) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// downsizing image as it throws OutOfMemory Exception for larger
			// images
			options.inSampleSize = 10;

			Bitmap bitmap = BitmapFactory.decodeFile(params[0], options);
			// rotate image as per its EXIF orientation
			Matrix matrix = new Matrix();
			// A 90 or 270 degree rotation swaps width and height in the new bitmap.
			matrix.postRotate(PicSubmitNewActivity.getImageOrientation(params[0]));
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			
			// The encoded string goes into the shared static holder; the value returned below is
			// read back from it.
			Base64Encoding.Base64Encode(rotatedBitmap);
			
			// Recycling is possible here because the preview is later rebuilt from the encoded
			// string, not from this bitmap.
			rotatedBitmap.recycle();
			
			
			return ImageEncodingAndDecodingSetterGetter.get_base64EncodedValue();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// A null or empty result skips both the preview and the database save, and shows the
			// buttons again.
			if(result!=null && result.length()>0){
				imgviewcaptured.setVisibility(View.VISIBLE);
				// Decodes the preview from the holder, the same string that previewCapturedImage
				// then saves to the database.
				imgviewcaptured.setImageBitmap(Base64Encoding.Base64Decode());
				previewCapturedImage();
			}
			else{
				btnreportdirtypic.setVisibility(View.VISIBLE);
				btnsubmitcleanpic.setVisibility(View.VISIBLE);
			}
		}
	}
}
