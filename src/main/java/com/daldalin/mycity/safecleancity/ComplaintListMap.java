/*
 * Shows each row of tbl_clean_city as a marker on a Google map. When a marker is tapped, a bottom
 * panel fills with that complaint's dirty, clean and verified images. onResume builds the map
 * once, picks each marker's icon from the row's status and location, and records its off_CleanPID
 * in _marker. onMarkerClick uses that id to query the database and stores image strings and user
 * ids in fields that onClick later reads to open a larger view. Strings longer than 150 characters
 * are handled as Base64 image data and shorter ones as file paths. onCreate also builds the
 * navigation drawer and may broadcast to SyncDirtyAndCleanImages.
 */
package com.daldalin.mycity.safecleancity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.daldalin.mycity.Base64EncodingDecoding.Base64Encoding;
import com.daldalin.mycity.Base64EncodingDecoding.ImageEncodingAndDecodingSetterGetter;
import com.daldalin.mycity.LocationTrackerUsingDualNetwork;
import com.daldalin.mycity.R;
import com.daldalin.mycity.SlidingDrawerAdapter.ExpandableAdapterForNavigationDrawerCleanCity;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.database.DBAdapter;
import com.daldalin.mycity.syncing.SyncDirtyAndCleanImages;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own marker-click and view-click listener. The fields below carry state from
 * onMarkerClick to onClick, so every image tap reflects the last marker that was tapped.
 */
public class ComplaintListMap extends ActionBarActivity implements
		GoogleMap.OnMarkerClickListener,View.OnClickListener {

	/**
	 * Intent extras read in onCreate; null when the activity is started without extras, which
	 * skips the sync broadcast.
	 */
	Bundle _extra;
	GoogleMap _googleMap;
	/**
	 * Key is the Marker instance returned by addMarker and value is its off_CleanPID as a string.
	 * It is created only once the map is obtained in onResume.
	 */
	HashMap<Marker, String> _marker;

	// fields for Drawer
	ExpandableListView left_drawer;
	ActionBarDrawerToggle _toggleActionBar;
	DrawerLayout drawer_layout;
	private RelativeLayout mDrawer;

	//fields for below container
	TextView tvTitle,tvWard;
	ImageView imageViewCleanImage,imageViewDirtyImage,imageViewibverifiedPhotos;
	RelativeLayout llbelowcontainer;
	ImageButton ibcancel;

	ImageView ibcleanPhotos,ivbadimage;
	/**
	 * Set by onMarkerClick from the tapped complaint. Until the first tap they are null, which
	 * onClick treats as no image.
	 */
	String _dirtyImageString,_cleanImageString,_vereifiedImageString;
	String _idForImage;
	/**
	 * User ids from the dirty row and the clean row. When they are equal, the clean image stands
	 * in for a missing verified image in both onMarkerClick and onClick.
	 */
	String _dirtyTableUserId,_cleanImageTableUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_extra = getIntent().getExtras();
		setContentView(R.layout.complaint_onmap);

		// initialization for action bar
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(
						R.drawable.actionbar_background_image));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Map View");

		// initalization for navigation drawable
		left_drawer =(ExpandableListView) findViewById(R.id.left_drawer);
		drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawer = (RelativeLayout) findViewById(R.id.drawer);

		llbelowcontainer = (RelativeLayout) findViewById(R.id.llbelowcontainer);
		tvTitle = (TextView) findViewById(R.id.tvimgtitle);
		tvWard = (TextView) findViewById(R.id.tvward);
		imageViewCleanImage = (ImageView) findViewById(R.id.ibcleanPhotos);
		imageViewCleanImage.setOnClickListener(this);
		imageViewDirtyImage = (ImageView) findViewById(R.id.ivbadimage);
		imageViewDirtyImage.setOnClickListener(this);
		imageViewibverifiedPhotos = (ImageView) findViewById(R.id.ibverifiedPhotos);
		imageViewibverifiedPhotos.setOnClickListener(this);
		ibcancel = (ImageButton) findViewById(R.id.ibcancel);
		ibcancel.setOnClickListener(this);

		left_drawer.setGroupIndicator(null);
		left_drawer.setChildIndicator(null);

		// Initialization for drawer
		initDrawer();
		
		//start service manually for network connectivity.
		if (_extra != null) {
			// getInt returns 0 when the key is absent. A sync broadcast is therefore sent only for
			// a non-zero IDFORDIRTY while the network is available.
			if (_extra.getInt("IDFORDIRTY") != 0) {
				if (CommonUtility.isNetworkAvailable(this)) {
					Intent _intentToCallService = new Intent(this,
							SyncDirtyAndCleanImages.class);
					sendBroadcast(_intentToCallService);
				}
			}
		}
		
	}

	private void initDrawer() {
		
		ArrayList<String> _list = new ArrayList<String>();
		_list.add("Home");
		_list.add("Map");
		_list.add("All Images");
		
		// A user whose role is "Cleaner" gets four drawer entries with no "Add Dirty"; any other
		// role gets five.
		if(!CommonUtility.getGlobalString(this, "USER_ROLE")
				.equals("Cleaner")){
			_list.add("Add Dirty");
		}
		
		_list.add("Add Clean");
		// The empty child list gives the drawer adapter groups without children.
		ArrayList<Object> _list1 = new ArrayList<Object>();

		ExpandableAdapterForNavigationDrawerCleanCity _expandabledapter = new ExpandableAdapterForNavigationDrawerCleanCity(
				this, _list, _list1, left_drawer, drawer_layout);
		left_drawer.setAdapter(_expandabledapter);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Links the home button to the drawer. Both overridden callbacks only call super.
		_toggleActionBar = new ActionBarDrawerToggle(this, drawer_layout,
				R.drawable.back_icon, R.string.hello_world, R.string.hello_world) {

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};
		// Set the drawer toggle as the DrawerListener
		drawer_layout.setDrawerListener(_toggleActionBar);
	}

	// for drawer
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// The toggle's syncState must run after onCreate has finished so the home indicator
		// matches the drawer's real state.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		_toggleActionBar.syncState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Markers are built only on the first resume where getMap returns non-null. Later resumes
		// keep the existing markers, so rows added in the meantime do not appear. If getMap
		// returns null, the next resume tries again.
		if (_googleMap == null) {
			_googleMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			if (_googleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			} else {
				_marker = new HashMap<Marker, String>();
				_googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				_googleMap.setMyLocationEnabled(true);

				_googleMap.setOnMarkerClickListener(this);

				Log.i("MapDebug", "Map");
				
				// With FROM_DRAWER set to "YES", the camera jumps without animation to fixed
				// coordinates at zoom 14. Otherwise it animates to the position reported by
				// LocationTrackerUsingDualNetwork.
				if(CommonUtility.getGlobalString(this, "FROM_DRAWER").equals("YES")){
					_googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							new LatLng(22.7253, 75.8655),
							14));
				}else{
					// current location of user
					LocationTrackerUsingDualNetwork _dual = new LocationTrackerUsingDualNetwork(
							this);
					CameraUpdate cameraUpdate = CameraUpdateFactory
							.newLatLngZoom(
									new LatLng(_dual.getLatitude(), _dual
											.getLongitude()), 14);
					_googleMap.animateCamera(cameraUpdate);
				}
				
				
				DBAdapter _adapter = new DBAdapter(this);
				_adapter.open();
				// Each row yields exactly one marker. off_CleanPID is the key that links the row
				// to cc_clean_image.
				ArrayList<HashMap<String, String>> _data = _adapter
						.getAllRecordsByQuery("Select off_CleanPID,Latitude,Longitude,ImageTitle,WardName,DirtyImage,CleanImage,ImageStatus from tbl_clean_city");
				if (_data != null && _data.size() > 0) {
					for (int i = 0; i < _data.size(); i++) {
						// Picks one of three cases. A status of "Good" after trimming gets
						// verified_icon if cc_clean_image has a non-empty verify_image for that
						// id, and green_clean if not. Any other status with a usable latitude gets
						// red_dirty at its own position. Everything else gets red_dirty at the
						// fixed default coordinates. For example, a row with status " Good " and
						// an empty verify_image gets green_clean.
						if (_data.get(i).get("ImageStatus") != null
								&& !_data.get(i).get("ImageStatus")
										.equals("")
								&& _data.get(i).get("ImageStatus").trim()
										.equals("Good")) {
							// check if clean image is verifed or not 
							if (_adapter.getSingleValue("cc_clean_image",
									"verify_image",
									"off_CleanPID = "
											+ _data.get(i).get(
													"off_CleanPID")) != null
									&& !_adapter.getSingleValue(
											"cc_clean_image",
											"verify_image",
											"off_CleanPID = "
													+ _data.get(i).get(
															"off_CleanPID"))
											.equals("")) {
								
								
								// Set marker on map
								Marker _mark = _googleMap
										.addMarker(new MarkerOptions()
												.position(
														new LatLng(
																Double.valueOf(_data
																		.get(i)
																		.get("Latitude")),
																Double.valueOf(_data
																		.get(i)
																		.get("Longitude"))))
												.icon(BitmapDescriptorFactory
														.fromResource(R.drawable.verified_icon))
												.title(_data.get(i).get(
														"ImageTitle")));
								// onMarkerClick later looks up the id with the same Marker object,
								// so each branch must store its marker here.
								_marker.put(_mark, _data.get(i).get(
										"off_CleanPID"));
							} else {
								// Set marker on map
								Marker _mark = _googleMap
										.addMarker(new MarkerOptions()
												.position(
														new LatLng(
																Double.valueOf(_data
																		.get(i)
																		.get("Latitude")),
																Double.valueOf(_data
																		.get(i)
																		.get("Longitude"))))
												.icon(BitmapDescriptorFactory
														.fromResource(R.drawable.green_clean))
												.title(_data.get(i).get(
														"ImageTitle")));
								_marker.put(_mark, _data.get(i).get(
										"off_CleanPID"));
							}
						} else if (_data.get(i).get("Latitude") != null
								&& !_data.get(i).get("Latitude")
										.equals("")
								&& _data.get(i).get("Latitude") != null
								&& !_data.get(i).get("Latitude")
										.equals("")
								&& !_data.get(i).get("Latitude").equals("null")) {
							// if image is dirty, use its own latitude and longitude from local database
							Marker _mark = _googleMap
									.addMarker(new MarkerOptions()
											.position(
													new LatLng(
															Double.valueOf(_data
																	.get(i)
																	.get("Latitude")),
															Double.valueOf(_data
																	.get(i)
																	.get("Longitude"))))
											.icon(BitmapDescriptorFactory
													.fromResource(R.drawable.red_dirty))
											.title(_data
													.get(i)
													.get("ImageTitle")));
							_marker.put(_mark, _data.get(i).get("off_CleanPID"));
						} else {
							// dirty image without location, set marker on default city location
							Marker _mark = _googleMap.addMarker(new MarkerOptions()
							.position(new LatLng(Double.valueOf(22.7253), Double.valueOf(75.8655)))
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.red_dirty))
											.title(_data.get(i).get("ImageTitle")));
							// A row that falls into this branch gets the default position, so
							// several such markers can sit on the same spot.
							_marker.put(_mark, _data.get(i).get("off_CleanPID"));
						}
					}
				} else {
					// When the table is empty, the user gets a toast and a marker at the device
					// location. The camera then animates to the fixed coordinates at zoom 6, a
					// wider view than the zoom 14 used above, and this replaces the earlier camera
					// move.
					Toast.makeText(this, "No data found.", Toast.LENGTH_SHORT)
							.show();
					// current location of user
					LocationTrackerUsingDualNetwork _dual = new LocationTrackerUsingDualNetwork(this);
					_googleMap
							.addMarker(new MarkerOptions()
									.position(
											new LatLng(_dual.getLatitude(), _dual
													.getLongitude()))
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.ic_launcher))
									.title("Indore City"));
					CameraUpdate cameraUpdate = CameraUpdateFactory
							.newLatLngZoom(new LatLng(22.7253, 75.8655), 6);
					_googleMap.animateCamera(cameraUpdate);
				}
				// The adapter stays open through the loop because getSingleValue is called for
				// each "Good" row.
				_adapter.close();
			}

		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		DBAdapter _adapter = new DBAdapter(this);
		_adapter.open();
		// Looks up the complaint by the id stored for this marker. If no row matches, the panel
		// and the fields keep their values from the previous tap.
		ArrayList<HashMap<String, String>> _listGetInfoForAdapter = _adapter
				.getAllRecordsByQuery("Select DirtyImage from tbl_clean_city where off_CleanPID = "
						+ _marker.get(marker));
		if (_listGetInfoForAdapter != null && _listGetInfoForAdapter.size() > 0) {
			// Shows the panel; the ibcancel button hides it again.
			llbelowcontainer.setVisibility(RelativeLayout.VISIBLE);
			_cleanImageString = _adapter
					.getSingleValue(
							"cc_clean_image",
							"clean_image",
							"off_CleanPID = "
									+ _marker.get(marker));
			_vereifiedImageString = _adapter.getSingleValue(
					"cc_clean_image", "verify_image",
					"off_CleanPID = " + _marker.get(marker));
			_dirtyImageString = _listGetInfoForAdapter.get(0).get(
					"DirtyImage");
			_dirtyTableUserId = _adapter.getSingleValue("tbl_clean_city", "UserID",
							"off_CleanPID = " + _marker.get(marker));
			_cleanImageTableUserId = _adapter.getSingleValue("cc_clean_image", "user_id",
							"off_CleanPID = " + _marker.get(marker));
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 8;
			
			// onClick passes this id, not the image string, as IMAGE_PATH to
			// EnlargedCleanDirtyImageActivity for Base64 images.
			_idForImage = _marker.get(marker);
			// filling with dirty image
			if (_listGetInfoForAdapter.get(0).get("DirtyImage") != null
					&& !_listGetInfoForAdapter.get(0).get("DirtyImage").equals("")
					&& !_listGetInfoForAdapter.get(0).get("DirtyImage").equals("null")) {
				
				// long strings are Base64 image data, short ones are file paths
				if(_listGetInfoForAdapter.get(0).get("DirtyImage").length() > 150){
					// Decoding goes through shared static state: the encoded value must be set
					// before Base64Decode reads it.
					ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue(_listGetInfoForAdapter.get(0).get("DirtyImage"));
					imageViewDirtyImage.setImageBitmap(Base64Encoding.Base64Decode());
					Base64Encoding.Base64Decode().recycle();
				}else{
					// A short string is parsed as a URI and shown directly.
					imageViewDirtyImage.setImageURI(Uri.parse(_listGetInfoForAdapter.get(0).get("DirtyImage")));
				}
			} else {
				// Clears any dirty image left from a previous marker.
				imageViewDirtyImage.setImageDrawable(null);
			}
			// filling with clean image
			if (_cleanImageString != null && !_cleanImageString.equals("") && !_cleanImageString.equals("null")) {
				if(_cleanImageString.length() > 150){
					ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue(_cleanImageString);
					imageViewCleanImage.setImageBitmap(Base64Encoding.Base64Decode());
					Base64Encoding.Base64Decode().recycle();
					// Resets the shared value so later decodes do not reuse this image.
					ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue("");
				}else{
					imageViewCleanImage.setImageURI(Uri.parse(_cleanImageString));
				}
				
			} else {
				// When there is no clean image, the placeholder drawable is shown and the shared
				// value is reset.
				imageViewCleanImage.setImageDrawable(getResources()
						.getDrawable(R.drawable.swachh_abhiyan));
				ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue("");
			}
			// filling with verify image
			if (_vereifiedImageString != null  && !_vereifiedImageString.equals("") && !_vereifiedImageString.equals("null")) {
				// Uses the same length rule: a verified string longer than 150 characters is
				// decoded, and a shorter one is used as a URI.
				if(_vereifiedImageString.length() > 150){
					ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue(_vereifiedImageString);
					imageViewibverifiedPhotos.setImageBitmap(Base64Encoding.Base64Decode());
					ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue("");
				}else{
					imageViewibverifiedPhotos.setImageURI(Uri.parse(_vereifiedImageString));
				}
			} else {
				//checking if user is also created demage image 
				if (_dirtyTableUserId.equals(_cleanImageTableUserId)){
					// Runs when there is no verified image and the same user made both the dirty
					// and clean entries. For example, UserID "7" and user_id "7" put the clean
					// image in the verified slot.
					if(_cleanImageString.length() > 150){
						ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue(_cleanImageString);
						imageViewibverifiedPhotos.setImageBitmap(Base64Encoding.Base64Decode());
						Base64Encoding.Base64Decode().recycle();
						ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue("");
					}else{
						imageViewibverifiedPhotos.setImageURI(Uri.parse(_cleanImageString));
					}
				}else{
					// Different users and no verified image: the placeholder drawable is shown.
					imageViewibverifiedPhotos.setImageDrawable(getResources()
							.getDrawable(R.drawable.swachh_abhiyan));
					ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue("");
		        }
			
			}
		}
		_adapter.close();
		// Returning false keeps the map's default marker behaviour of centring the marker and
		// showing its info window with the title.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button toggles the drawer open or closed.
		case android.R.id.home:
			// open or close navigation drawer
			if (drawer_layout.isDrawerOpen(mDrawer)) {
				drawer_layout.closeDrawer(mDrawer);
			} else {
				drawer_layout.openDrawer(mDrawer);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivbadimage:
			if(_dirtyImageString != null && !_dirtyImageString.equals("")){
				//check length of dirty string
				if(_dirtyImageString.length() > 150){
					Intent _intent = new Intent(this,EnlargedCleanDirtyImageActivity.class);
					_intent.putExtra("IMAGE_PATH",_idForImage);
					_intent.putExtra("TITTLE", "Dirty Image");
					startActivity(_intent);
				}else{
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://" + _dirtyImageString),"image/*");
					startActivity(intent);
				}
			}else{
				Toast.makeText(this, "No Image Listed Here.", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ibcleanPhotos:
			// Uses the same dispatch as the dirty image, based on the clean image string.
			if(_cleanImageString != null && !_cleanImageString.equals("")){
				//check length of clean string
				if(_cleanImageString.length() > 150){
					Intent _intent = new Intent(this,EnlargedCleanDirtyImageActivity.class);
					_intent.putExtra("IMAGE_PATH",_idForImage);
					_intent.putExtra("TITTLE", "Clean Image");
					startActivity(_intent);
				}else{
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://" + _cleanImageString),"image/*");
					startActivity(intent);
				}
			}else{
				Toast.makeText(this, "No Image Listed Here.", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ibcancel:
			// Only hides the panel; the stored image fields keep their values.
			llbelowcontainer.setVisibility(RelativeLayout.GONE);
			break;
		case R.id.ibverifiedPhotos:
			// Uses the same dispatch for the verified image. When it is empty, the clean image is
			// opened instead, under the same user-id rule used in onMarkerClick.
			if(_vereifiedImageString != null && !_vereifiedImageString.equals("")){
				//check length of verify string
				if(_vereifiedImageString.length() > 150){
					Intent _intent = new Intent(this,EnlargedCleanDirtyImageActivity.class);
					_intent.putExtra("IMAGE_PATH",_idForImage);
					_intent.putExtra("TITTLE", "Verified Image");
					startActivity(_intent);
				}else{
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://" + _vereifiedImageString),"image/*");
					startActivity(intent);
				}
			}else{
				//opening clean image id if user also created dirty image
				if (_dirtyTableUserId.equals(_cleanImageTableUserId)) {
					// Title stays "Verified Image" even though the clean image is what gets
					// opened.
					if(_cleanImageString.length() > 150){
						Intent _intent = new Intent(this,EnlargedCleanDirtyImageActivity.class);
						_intent.putExtra("IMAGE_PATH",_idForImage);
						_intent.putExtra("TITTLE", "Verified Image");
						startActivity(_intent);
					}else{
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse("file://" + _cleanImageString),"image/*");
						startActivity(intent);
					}
					
				}else{
					// Different users and no verified image: nothing opens and a toast is shown.
					Toast.makeText(this, "No Image Listed Here.", Toast.LENGTH_SHORT).show();
				}
				
			}
			break;
		}
	}

}
