/*
 * An Android screen that lists local complaint photos in two tabs and lets the user add or view
 * clean and verification photos. bindControls reads tbl_clean_city: rows with ImageStatus 'Bad'
 * fill the dirty list, and rows with 'Good' fill the clean list, each joined to its clean_image in
 * cc_clean_image. The public row methods take a position in one of those lists and store that
 * row's off_CleanPID in the static _off_IDforClean. They also set the two photo-kind flags and
 * then launch the camera. After the camera returns, an AsyncTask downscales, rotates and
 * Base64-encodes the photo, and previewCapturedImage updates or inserts a cc_clean_image row for
 * that ID. It then reloads the lists and, when a network is available, broadcasts to
 * SyncDirtyAndCleanImages.
 */
package com.daldalin.mycity.safecleancity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldalin.mycity.Base64EncodingDecoding.Base64Encoding;
import com.daldalin.mycity.Base64EncodingDecoding.ImageEncodingAndDecodingSetterGetter;
import com.daldalin.mycity.LocationTrackerUsingDualNetwork;
import com.daldalin.mycity.R;
import com.daldalin.mycity.SlidingDrawerAdapter.ExpandableAdapterForNavigationDrawerCleanCity;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.database.DBAdapter;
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

/**
 * The activity is its own click listener for the two tab headers. Most of its state is fields that
 * one method sets and a later callback reads, so the order of calls matters.
 */
@SuppressLint("DefaultLocale")
public class ComplaintListActivity extends ActionBarActivity implements
	View.OnClickListener {

    /**
     * The dirty list is bound to the layout's android.R.id.list view and the clean list to
     * R.id.cleanlist. bindControls rebuilds both each time it runs.
     */
    ListView _DirtyList, _cleanList;

    /**
     * Stays null until bindControls finds at least one 'Good' row. The receiver checks for null
     * before notifying it.
     */
    ListAdapterForClean _listAdapterForClean;

    /**
     * Replaced by a new adapter on every bindControls run that finds 'Bad' rows, and set to
     * nothing on the view when none are found.
     */
    ListAdapter _listAdapterForDirty;

    /**
     * The row positions passed to EnlargeDirtyImage, EnlargeCleanImage and EnlargeVerifyImage
     * index this list, so it must stay in step with what the clean adapter shows.
     */
    List<SetterGetterForCleanListItems> _rowlistsForClean;

    /**
     * The positions given to CleanImage, verifyCleanImage and openImageInGalleryWithDefaultURI
     * index this list.
     */
    List<SetterGetterForDirtyListItems> _rowlistForDirty;

    /**
     * Tab headers. Clicks go to onClick, which calls makeDirtySelected or makeCleanSelected.
     */
    RelativeLayout rlClean, rlDirty;

    /**
     * tvnocleanpic and tvnodirtypic are placeholder texts shown in place of a list that has no
     * rows.
     */
    TextView tvdirty, tvclean, tvnocleanpic, tvnodirtypic;

    /**
     * The receiver reads llcleanscontainer's visibility to tell whether the clean tab is the one
     * showing.
     */
    LinearLayout lldirtycontainer, llcleanscontainer;

    /**
     * Created fresh for each new clean-image save, so the coordinates are read at save time, not
     * at capture time.
     */
    LocationTrackerUsingDualNetwork _locationTrack;

    /**
     * "0.0" is the default. previewCapturedImage treats "0.0" for both latitude and longitude as a
     * missing fix.
     */
    String _latitude = "0.0", _longitude = "0.0", _address = "", CleanImage = "";

    /**
     * Shared by several methods. Each one creates, opens and closes its own adapter, so a method
     * that reassigns this field replaces whatever another method left here.
     */
    DBAdapter _dbAdapter;

    /**
     * The off_CleanPID of the row being photographed. It is set before captureImage and read after
     * the camera returns, when previewCapturedImage writes the row and marks it 'Good'.
     */
    public static String _off_IDforClean;

    /**
     * Created in the task's onPreExecute. It is dismissed by previewCapturedImage after a save, or
     * by onPostExecute when the encoded result is empty.
     */
    ProgressDialog _progressDialog;

    int _id = -1;

    /**
     * These flags pick what previewCapturedImage writes. _updateVerifyImage true updates
     * verify_image on the existing row. Otherwise a new row is inserted, holding verify_image when
     * _verifiedUploaded is true and clean_image when it is false. For example, CleanImage sets
     * false/false, which inserts clean_image; verifyCleanImage sets true/false, which inserts
     * verify_image.
     */
    public boolean _verifiedUploaded = false, _updateVerifyImage = false;

    // Camera activity request codes
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

    // Directory name to store captured images and videos
    private static final String IMAGE_DIRECTORY_NAME = "99MyCity";

    // file url to store image/video
    private Uri fileUri;

    /** Drawer code **/
    ActionBarDrawerToggle _toggleActionBar;

    /**
     * The drawer container. The home button opens and closes the mDrawer panel inside it.
     */
    DrawerLayout drawer_layout;

    /**
     * Holds the navigation labels built in initDrawer. It uses one group per label and no
     * children.
     */
    ExpandableListView left_drawer;

    private RelativeLayout mDrawer;

    /**
     * The broadcast action the receiver listens for. Senders pass a "RESULT" extra, and only the
     * values 1 and 2 are acted on.
     */
    public static final String UPDATE_LIST = "com.daldalin.mycity.safecleancity.ComplaintListActivity";

    Bundle _extra;

    List<NameValuePair> _nameValuePair;

    /**
     * Only builds the views here. List data is first loaded in onResume through bindControls, so
     * the lists fill in when the screen resumes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	System.gc();
	/** InitializeActivity **/
	initializeActivity();

    }

    /*******************************************************************************************
     * Method Name : initializeActivity
     * 
     * @param : No Parameters
     * @return : No Return Values
     * @description : This function will initialize all the views.
     ********************************************************************************************/
    private void initializeActivity() {

	// The layout must contain every view ID looked up below, since the results are used without
	// null checks.
	setContentView(R.layout.complaint_listactivity);

	_DirtyList = (ListView) findViewById(android.R.id.list);
	_DirtyList.setFastScrollEnabled(true);

	rlClean = (RelativeLayout) findViewById(R.id.rlClean);
	rlClean.setOnClickListener(this);
	rlDirty = (RelativeLayout) findViewById(R.id.rlDirty);
	rlDirty.setOnClickListener(this);
	_cleanList = (ListView) findViewById(R.id.cleanlist);
	_cleanList.setFastScrollEnabled(true);

	tvclean = (TextView) findViewById(R.id.tvclean);
	tvdirty = (TextView) findViewById(R.id.tvdirty);

	/** Set Actionbar background color. **/
	getSupportActionBar().setBackgroundDrawable(
		getResources().getDrawable(
			R.drawable.actionbar_background_image));
	getSupportActionBar().setHomeButtonEnabled(true);
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	getSupportActionBar().setTitle("Clean City");

	tvnocleanpic = (TextView) findViewById(R.id.tvnocleanpic);
	// Both placeholders start hidden and the clean container starts hidden, so the dirty tab is
	// shown first. bindControls and the tab methods decide visibility after that.
	tvnocleanpic.setVisibility(View.GONE);

	tvnodirtypic = (TextView) findViewById(R.id.tvnodirtypic);
	tvnodirtypic.setVisibility(View.GONE);

	lldirtycontainer = (LinearLayout) findViewById(R.id.lldirtycontainer);
	llcleanscontainer = (LinearLayout) findViewById(R.id.llcleanscontainer);
	llcleanscontainer.setVisibility(View.GONE);

	/** Navigation drawer implementation **/
	left_drawer = (ExpandableListView) findViewById(R.id.left_drawer);
	drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
	mDrawer = (RelativeLayout) findViewById(R.id.drawer);

	// ****************** Drawer settings ************************ //
	left_drawer.setGroupIndicator(null);
	left_drawer.setChildIndicator(null);
	/** Initialize Drawer */
	initDrawer();

    }

    /*******************************************************************************************
     * Method Name : initDrawer
     * 
     * @param : No Parameters
     * @return : No Return Values
     * @description : This function will initialize the drawer.
     ********************************************************************************************/
    private void initDrawer() {
	// Builds the drawer labels in order. "Add Dirty" is left out when the stored role is
	// "Cleaner". A non-cleaner sees five labels with "Add Clean" at index 4, and a cleaner sees
	// four with "Add Clean" at index 3.
	ArrayList<String> _list = new ArrayList<String>();

	_list.add("Home");

	_list.add("Map");

	_list.add("All Images");

	if (!CommonUtility.getGlobalString(this, "USER_ROLE").equals(
		"Cleaner"))
	    _list.add("Add Dirty");

	_list.add("Add Clean");

	// The child data is an empty list, so every label is a group with nothing under it.
	ArrayList<Object> _list1 = new ArrayList<Object>();

	left_drawer.setAdapter(new ExpandableAdapterForNavigationDrawerCleanCity(
		this, _list, _list1, left_drawer, drawer_layout));

	getSupportActionBar().setHomeButtonEnabled(true);
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	// The toggle uses back_icon as its indicator and the hello_world string for both the open and
	// the close description. Its overridden callbacks only defer to the superclass.
	_toggleActionBar = new ActionBarDrawerToggle(this, drawer_layout,
		R.drawable.back_icon, R.string.hello_world,
		R.string.hello_world) {
	    @Override
	    public void onDrawerClosed(View view) {
		super.onDrawerClosed(view);
	    }

	    @Override
	    public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
	    }
	};
	// Registering the toggle as the drawer listener keeps the action bar indicator in step with
	// the drawer as it slides.
	drawer_layout.setDrawerListener(_toggleActionBar);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
	super.onPostCreate(savedInstanceState);
	// syncState runs after state restoration so the indicator matches whether the drawer was left
	// open.
	_toggleActionBar.syncState();
    }

    /*******************************************************************************************
     * Method Name : bindControls
     * 
     * @param : No Parameters
     * @return : No Return Values
     * @description : This function will initialize, bind and manage all the
     *              controls available on this activity.
     ********************************************************************************************/
    private void bindControls() {
	// New lists on every call, so rows from an earlier load are dropped. The adapters built below
	// point at these new lists.
	_rowlistForDirty = new ArrayList<SetterGetterForDirtyListItems>();
	_rowlistsForClean = new ArrayList<SetterGetterForCleanListItems>();

	_dbAdapter = new DBAdapter(this);
	_dbAdapter.open();

	// Dirty rows come newest off_CleanPID first. Clean rows come ordered by AddedDateClean, latest
	// first.
	ArrayList<HashMap<String, String>> _list = _dbAdapter
		.getAllRecordsByQuery("Select * from tbl_clean_city where ImageStatus = 'Bad' ORDER  BY off_CleanPID DESC");

	ArrayList<HashMap<String, String>> _listForClean = _dbAdapter
		.getAllRecordsByQuery("Select * from tbl_clean_city where ImageStatus = 'Good' ORDER BY AddedDateClean DESC");

	// Each 'Bad' row becomes one dirty list item built from its ID, ward, status, dirty image,
	// coordinates, address and dirty date.
	if (_list != null && _list.size() > 0) {
	    for (int i = 0; i < _list.size(); i++) {
		if (_list.get(i).get("ImageStatus").trim()
			.equals("Bad")) {
		    SetterGetterForDirtyListItems _dirtyList = new SetterGetterForDirtyListItems(
			    _list.get(i).get("off_CleanPID"), _list.get(i)
				    .get("WardName"), _list.get(i)
				    .get("ImageStatus"), _list.get(i).get(
				    "DirtyImage"), _list.get(i).get(
				    "Latitude"), _list.get(i).get(
				    "Longitude"), _list.get(i).get(
				    "Address"), _list.get(i).get(
				    "AddedDateDirty"));

		    _rowlistForDirty.add(_dirtyList);
		}
	    }
	    _listAdapterForDirty = new ListAdapter(this,
		    _rowlistForDirty);

	    _DirtyList.setAdapter(_listAdapterForDirty);
	    _DirtyList.setVisibility(View.VISIBLE);
	    tvnodirtypic.setVisibility(View.GONE);

	} else {
	    // With no 'Bad' rows the list view gets no adapter and the "no dirty picture" text is
	    // shown.
	    _rowlistForDirty.clear();
	    _DirtyList.setAdapter(null);
	    tvnodirtypic.setVisibility(View.VISIBLE);

	}

	// For each 'Good' row, clean_image is looked up in cc_clean_image by the same off_CleanPID.
	// When that lookup returns null, an empty string is stored as the row's clean image.
	if (_listForClean != null && _listForClean.size() > 0) {
	    for (int i = 0; i < _listForClean.size(); i++) {
		String _cleanImage = _dbAdapter.getSingleValue(
			"cc_clean_image",
			"clean_image",
			"off_CleanPID = "
				+ _listForClean.get(i).get("off_CleanPID"));

		if (_cleanImage != null) {
		    SetterGetterForCleanListItems _cleanListWRTDirty = new SetterGetterForCleanListItems(
			    _listForClean.get(i).get("off_CleanPID"),
			    _listForClean.get(i).get("WardName"), _listForClean
				    .get(i).get("AddedDateDirty"), _listForClean
				    .get(i).get("DirtyImage"),
			    _listForClean.get(i).get("Latitude"),
			    _listForClean.get(i).get("Longitude"), _listForClean
				    .get(i).get("Address"), _listForClean.get(i)
				    .get("AddedDateClean"),
			    _cleanImage, _listForClean.get(i).get("UserID"));
		    _rowlistsForClean.add(_cleanListWRTDirty);
		} else {
		    SetterGetterForCleanListItems _cleanListWRTDirty = new SetterGetterForCleanListItems(
			    _listForClean.get(i).get("off_CleanPID"),
			    _listForClean.get(i).get("WardName"), _listForClean
				    .get(i).get("AddedDateDirty"), _listForClean
				    .get(i).get("DirtyImage"),
			    _listForClean.get(i).get("Latitude"),
			    _listForClean.get(i).get("Longitude"), _listForClean
				    .get(i).get("Address"), _listForClean.get(i)
				    .get("AddedDateClean"),
			    "", _listForClean.get(i).get("UserID"));
		    _rowlistsForClean.add(_cleanListWRTDirty);
		}
	    }

	    // With no 'Good' rows this block is skipped and the clean views are left as they were.
	    // makeCleanSelected later decides visibility from _rowlistsForClean, which is now empty.
	    _listAdapterForClean = new ListAdapterForClean(this,
		    _rowlistsForClean);
	    _cleanList.setAdapter(_listAdapterForClean);
	    _cleanList.setVisibility(View.VISIBLE);
	    tvnocleanpic.setVisibility(View.GONE);

	}
	// Closed only after both queries and all the per-row clean_image lookups are done.
	_dbAdapter.close();
    }

    @Override
    protected void onResume() {
	// The receiver is registered and the lists are reloaded each time the screen comes to the
	// front, including after the camera app returns.
	super.onResume();
	registerReceiver(receiver, new IntentFilter(UPDATE_LIST));
	bindControls();
    }

    @Override
    protected void onStop() {
	// Pairs with the registration made in onResume.
	unregisterReceiver(receiver);
	super.onStop();
    }

    @Override
    public void onClick(View v) {
	// Only the two tab headers are handled. Any other view ID is ignored.
	switch (v.getId()) {

	case R.id.rlDirty:
	    makeDirtySelected();
	    break;

	case R.id.rlClean:
	    makeCleanSelected();
	    break;
	default:
	    break;

	}

    }

    /*******************************************************************************************
     * Method Name : makeCleanSelected
     * 
     * @param : No Parameters
     * @return : No Return Values
     * @description : This function will make clean images list view visible.
     ********************************************************************************************/
    public void makeCleanSelected() {
	// Hides the dirty side, shows the clean side and swaps the tab backgrounds: the chosen tab
	// gets residential_bg and the other gets commercial_bg. Both labels stay white.
	_DirtyList.setVisibility(View.GONE);
	tvnodirtypic.setVisibility(View.GONE);
	lldirtycontainer.setVisibility(View.GONE);
	llcleanscontainer.setVisibility(View.VISIBLE);
	_cleanList.setVisibility(View.VISIBLE);
	tvdirty.setTextColor(Color.WHITE);
	tvclean.setTextColor(Color.WHITE);
	tvnocleanpic.setVisibility(View.GONE);
	rlClean.setBackgroundResource(R.drawable.residential_bg);
	rlDirty.setBackgroundResource(R.drawable.commercial_bg);

	// When there are no clean rows, the placeholder text replaces the list.
	if (_rowlistsForClean.isEmpty()) {
	    _cleanList.setVisibility(View.GONE);
	    lldirtycontainer.setVisibility(View.GONE);
	    tvnocleanpic.setVisibility(View.VISIBLE);
	}
    }

    /*******************************************************************************************
     * Method Name : makeDirtySelected
     * 
     * @param : No Parameters
     * @return : No Return Values
     * @description : This function will make dirty images list view visible.
     ********************************************************************************************/
    public void makeDirtySelected() {
	// The mirror of makeCleanSelected for the dirty tab. The dirty placeholder is shown only when
	// _rowlistForDirty is empty.
	lldirtycontainer.setVisibility(View.VISIBLE);
	_DirtyList.setVisibility(View.VISIBLE);
	llcleanscontainer.setVisibility(View.GONE);

	_cleanList.setVisibility(View.GONE);
	tvclean.setTextColor(Color.WHITE);
	tvdirty.setTextColor(Color.WHITE);
	rlDirty.setBackgroundResource(R.drawable.residential_bg);
	rlClean.setBackgroundResource(R.drawable.commercial_bg);

	if (_rowlistForDirty.isEmpty()) {
	    _DirtyList.setVisibility(View.GONE);
	    tvnodirtypic.setVisibility(View.VISIBLE);
	}

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it's present.
	getMenuInflater().inflate(R.menu.getimagefromgallery, menu);

	// For the "Cleaner" role, hides the first item of the inflated menu.
	if (CommonUtility.getGlobalString(this, "USER_ROLE").equals(
		"Cleaner")) {
	    menu.getItem(0).setVisible(false);
	}
	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

	switch (item.getItemId()) {
	case R.id.action_add_new:
	    // Clears the shared list of good/bad photo paths before a new submission starts.
	    if (SetterGetterForImagePathOfIDProof._urlforGoodBadPhoto.size() > 0) {
		SetterGetterForImagePathOfIDProof._urlforGoodBadPhoto.clear();
	    }
	    if (!CommonUtility.getGlobalString(this, "USER_ROLE").equals(
		    "Cleaner")) {
		Intent _intent = new Intent(this,
			PicSubmitNewActivity.class);
		// Sets the drawer adapter's static group position to 3 before opening the submit screen.
		ExpandableAdapterForNavigationDrawerCleanCity._groupPositionToOpen =3;
		startActivity(_intent);
	    }

	    // finish runs for every role. For a cleaner, this item therefore only closes the screen.
	    finish();

	    break;

	case R.id.action_cancel:
	    finish();
	    break;

	case android.R.id.home:

	    // The home button toggles the drawer panel rather than navigating up.
	    if (drawer_layout.isDrawerOpen(mDrawer)) {
		drawer_layout.closeDrawer(mDrawer);
	    } else {
		drawer_layout.openDrawer(mDrawer);

	    }
	    break;

	case R.id.action_map:
	    Intent _intentForMap = new Intent(this,
		    ComplaintListMap.class);
	    // Stores FROM_DRAWER as "NO" and sets the drawer group position to 1 before opening the
	    // map and closing this screen.
	    CommonUtility.setGlobalString(this, "FROM_DRAWER", "NO");
	    ExpandableAdapterForNavigationDrawerCleanCity._groupPositionToOpen =1;
	    startActivity(_intentForMap);
	    finish();

	    break;

	default:
	    // Items not handled above go to the superclass, and its result is returned as is.
	    return super.onOptionsItemSelected(item);
	}
	return true;

    }

    /*******************************************************************************************
     * Method Name : CleanImage
     * 
     * @param : int id
     * @return : No Return Values
     * @description : This function will capture the clean image.
     ********************************************************************************************/
    public void CleanImage(int id) {
	// Both flags are cleared, so the later save inserts a new cc_clean_image row with clean_image.
	// The position indexes the dirty list.
	_verifiedUploaded = false;
	_updateVerifyImage = false;
	// A local adapter: bindControls below replaces the field's.
	DBAdapter _dbAdapter = new DBAdapter(this);
	_dbAdapter.open();
	_off_IDforClean = _rowlistForDirty.get(id).getClean_id();

	// A count above zero means the row still exists in tbl_clean_city. Only then is the camera
	// launched for it.
	if (_dbAdapter.getRecordCount("tbl_clean_city",
		"off_CleanPID", "off_CleanPID"
			+ " = " + _off_IDforClean) > 0) {
	    // Clears the shared list of clean-photo paths before a new capture.
	    if (SetterGetterForImagePathOfIDProof._urlforCleanPhoto.size() > 0) {
		SetterGetterForImagePathOfIDProof._urlforCleanPhoto.clear();
	    }
	    captureImage(_off_IDforClean);
	} else {
	    Toast.makeText(getApplicationContext(),
		    "This image is unassigned to you. ", Toast.LENGTH_SHORT)
		    .show();
	    // Reloads both lists so a row that no longer exists locally drops out of the view.
	    bindControls();
	}
	_dbAdapter.close();

    }

    /*******************************************************************************************
     * Method Name : EnlargeDirtyImage
     * 
     * @param : int id
     * @return : No Return Values
     * @description : This function will zoom the dirty image.
     ********************************************************************************************/
    public void EnlargeDirtyImage(int id) {

	if (_rowlistsForClean.get(id).getDirtyImageString().length() > 200) {
	    Intent _intentToEnlargeDirtyImage = new Intent(this,
		    EnlargedCleanDirtyImageActivity.class);
	    _intentToEnlargeDirtyImage.putExtra("IMAGE_PATH",
		    _rowlistsForClean.get(id).getClean_id());
	    _intentToEnlargeDirtyImage.putExtra("TITTLE", "Dirty Image");
	    startActivity(_intentToEnlargeDirtyImage);

	} else {
	    Intent intent = new Intent();
	    intent.setAction(Intent.ACTION_VIEW);
	    intent.setDataAndType(
		    Uri.parse("file://"
			    + _rowlistsForClean.get(id)
				    .getDirtyImageString()), "image/*");
	    startActivity(intent);
	}
    }

    /*******************************************************************************************
     * Method Name : EnlargeCleanImage
     * 
     * @param : int id
     * @return : No Return Values
     * @description : This function will zoom the clean image.
     ********************************************************************************************/
    public void EnlargeCleanImage(int id) {
	// Reads clean_image fresh from cc_clean_image rather than from the row model. It then applies
	// the same 200-character rule, and shows a toast when the value is null or empty.
	_dbAdapter = new DBAdapter(this);
	_dbAdapter.open();
	String _img_url = _dbAdapter.getSingleValue(
		"cc_clean_image", "clean_image",
		"off_CleanPID" + " ="
			+ _rowlistsForClean.get(id).getClean_id());
	_dbAdapter.close();
	if (_img_url != null && !_img_url.equals("")) {
	    if (_img_url.length() > 200) {
		Intent _intentToEnlargeCleanImage = new Intent(this,
			EnlargedCleanDirtyImageActivity.class);
		_intentToEnlargeCleanImage.putExtra("IMAGE_PATH",
			_rowlistsForClean.get(id).getClean_id());
		_intentToEnlargeCleanImage.putExtra("TITTLE", "Clean Image");
		startActivity(_intentToEnlargeCleanImage);
	    } else {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + _img_url),
			"image/*");
		startActivity(intent);
	    }
	} else {
	    Toast.makeText(getApplicationContext(),
		    "There is no Clean image for Zoom", Toast.LENGTH_SHORT)
		    .show();
	}

    }

    /*******************************************************************************************
     * Method Name : EnlargeVerifyImage
     * 
     * @param : int id
     * @return : No Return Values
     * @description : This function will zoom the verified image, or capture
     *              one if there is none yet.
     ********************************************************************************************/
    public void EnlargeVerifyImage(int id) {
	// Has three outcomes. An existing verify_image is shown. If there is no verify_image but there
	// is a clean image, the clean image is shown when its user_id matches the current user, and
	// otherwise a verification photo is captured. If there is neither, a toast asks for cleaning
	// first.
	_dbAdapter = new DBAdapter(this);
	_dbAdapter.open();
	_off_IDforClean = _rowlistsForClean.get(id).getClean_id();
	String _img_url = _dbAdapter.getSingleValue(
		"cc_clean_image", "verify_image",
		"off_CleanPID" + " ="
			+ _rowlistsForClean.get(id).getClean_id());

	String _img_url_for_Clean = _dbAdapter.getSingleValue(
		"cc_clean_image", "clean_image",
		"off_CleanPID" + " ="
			+ _rowlistsForClean.get(id).getClean_id());
	_dbAdapter.close();
	if (_img_url != null && !_img_url.equals("")) {
	    if (_img_url.length() > 200) {
		Intent _intentToEnlargeVerifiedImage = new Intent(this,
			EnlargedCleanDirtyImageActivity.class);
		_intentToEnlargeVerifiedImage.putExtra("IMAGE_PATH",
			_rowlistsForClean.get(id).getClean_id());
		_intentToEnlargeVerifiedImage.putExtra("TITTLE",
			"Verified Image");
		startActivity(_intentToEnlargeVerifiedImage);
	    } else {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + _img_url),
			"image/*");
		startActivity(intent);
	    }
	} else if (_img_url_for_Clean != null && !_img_url_for_Clean.equals("")) {
	    // Set before the capture so previewCapturedImage updates verify_image on this row instead
	    // of inserting a new one. _verifiedUploaded is not read on that update path.
	    _updateVerifyImage = true;
	    // A new adapter is opened because the one above was closed after the two lookups.
	    _dbAdapter = new DBAdapter(this);
	    _dbAdapter.open();
	    _off_IDforClean = _rowlistsForClean.get(id).getClean_id();

	    // Compares the user_id stored with the clean image to the current user's ID.
	    if (_dbAdapter.getSingleValue("cc_clean_image",
		    "user_id",
		    "off_CleanPID" + " ="
			    + _rowlistsForClean.get(id).getClean_id()).equals(
		    CommonUtility.getUserId(this))) {
		// For the user who uploaded the clean image, that image is shown under the "Verified
		// Image" title, using the same 200-character rule.
		Toast.makeText(
			getApplicationContext(),
			"Clean image is verified copy of the dirty you uploaded.",
			Toast.LENGTH_LONG).show();
		if (_img_url_for_Clean.length() > 200) {
		    Intent _intentToEnlargeVerifiedImage = new Intent(this,
			    EnlargedCleanDirtyImageActivity.class);
		    _intentToEnlargeVerifiedImage.putExtra("IMAGE_PATH",
			    _rowlistsForClean.get(id).getClean_id());
		    _intentToEnlargeVerifiedImage.putExtra("TITTLE",
			    "Verified Image");
		    startActivity(_intentToEnlargeVerifiedImage);
		} else {
		    Intent intent = new Intent();
		    intent.setAction(Intent.ACTION_VIEW);
		    intent.setDataAndType(
			    Uri.parse("file://" + _img_url_for_Clean),
			    "image/*");
		    startActivity(intent);
		}
	    } else {
		// Same existence check as in CleanImage. When the row exists, the verification photo is
		// captured for it.
		if (_dbAdapter.getRecordCount("tbl_clean_city",
			"off_CleanPID", "off_CleanPID"
				+ " = " + _off_IDforClean) > 0) {
		    if (SetterGetterForImagePathOfIDProof._urlforCleanPhoto.size() > 0) {
			SetterGetterForImagePathOfIDProof._urlforCleanPhoto.clear();
		    }
		    captureImage(_rowlistsForClean.get(id).getClean_id());
		} else {
		    Toast.makeText(getApplicationContext(),
			    "This image is unassigned to you. ",
			    Toast.LENGTH_SHORT).show();

		}
	    }

	    _dbAdapter.close();

	} else {
	    Toast.makeText(getApplicationContext(),
		    "Please clean the dirty image first to verify it.",
		    Toast.LENGTH_SHORT).show();
	}

    }

    /**
     * The row ID used by the later save is the field _off_IDforClean, which the caller has already
     * set. The camera intent is built and started on the UI thread through runOnUiThread.
     */
    private void captureImage(String _off_id) {

	Runnable _launchCamera = new Runnable() {
	    @Override
	    public void run() {
		Intent intent = new Intent(
			MediaStore.ACTION_IMAGE_CAPTURE);

		// Kept in a field because onActivityResult reads this file's path. It is null when the
		// picture folder cannot be created, and the capture stops with a toast.
		fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		if (fileUri == null) {
		    Toast.makeText(getApplicationContext(),
			    "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
			    .show();
		    return;
		}

		// EXTRA_OUTPUT makes the camera app write the full-size photo to this file, so no bitmap
		// comes back in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

		// start the image capture Intent
		startActivityForResult(intent,
			CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

	    }
	};

	runOnUiThread(_launchCamera);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	// fileUri and the photo kind must survive recreation of the activity while the camera app
	// is in front. onActivityResult reads the path and previewCapturedImage the kind.
	outState.putParcelable("file_uri", fileUri);
	outState.putBoolean("verified_uploaded", _verifiedUploaded);
	outState.putBoolean("update_verify_image", _updateVerifyImage);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);
	// Restores the capture target and photo kind saved in onSaveInstanceState.
	fileUri = savedInstanceState.getParcelable("file_uri");
	_verifiedUploaded = savedInstanceState.getBoolean("verified_uploaded");
	_updateVerifyImage = savedInstanceState.getBoolean("update_verify_image");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	// Only results for request code 100 are handled. On RESULT_OK the photo file's path is handed
	// to the background task.
	if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
	    if (resultCode == RESULT_OK) {

		new Base64EncodingDecoding().execute(fileUri.getPath());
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

    /** Null when no file can be made. */
    public Uri getOutputMediaFileUri(int type) {
	File _mediaFile = getOutputMediaFile(type);
	return _mediaFile == null ? null : Uri.fromFile(_mediaFile);
    }

    /**
     * The only type value that produces a file. getOutputMediaFile returns null for any other
     * value.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * Builds a path in the public Pictures directory under 99MyCity, creating the folder when
     * missing. The name has the form IMG_yyyyMMdd_HHmmss.jpg, so two captures in the same second
     * get the same name. It returns null when the folder cannot be made or the type is not
     * MEDIA_TYPE_IMAGE. The file itself is not created here.
     */
    private static File getOutputMediaFile(int type) {
	File mediaFile = null;
	File mediaStorageDir = new File(
		Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
		IMAGE_DIRECTORY_NAME);
	if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
	    Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
		    + IMAGE_DIRECTORY_NAME + " directory");
	} else {
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
		    Locale.getDefault()).format(new Date());
	    if (type == MEDIA_TYPE_IMAGE) {
		mediaFile = new File(mediaStorageDir.getPath() + File.separator
			+ "IMG_" + timeStamp + ".jpg");

	    }
	}
	return mediaFile;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: ROTATE_90 gives 90, ROTATE_180 gives 180
     * and ROTATE_270 gives 270. Normal, mirrored or missing tags give 0, and an IOException also
     * gives 0.
     */
    public static int getImageOrientation(String imagePath) {
	int rotate = 0;
	try {

	    File imageFile = new File(imagePath);
	    ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
	    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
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
     * Decodes, rotates and encodes the captured photo off the main thread while a progress dialog
     * shows. previewCapturedImage dismisses that dialog, and onPostExecute does when nothing was
     * saved.
     */
    public class Base64EncodingDecoding extends
	    AsyncTask<String, String, String> {
	/**
	 * Runs on the UI thread and puts the dialog in the activity's shared field, so the activity
	 * can dismiss it later.
	 */
	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    _progressDialog = new ProgressDialog(ComplaintListActivity.this);
	    _progressDialog.setMessage("Processing Image...");
	    _progressDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // Asks the decoder for about a tenth of each dimension. The platform decoder may round
	    // this down to a power of two, such as 8, to keep memory low.
	    options.inSampleSize = 10;
	    Bitmap bitmap = BitmapFactory.decodeFile(params[0], options);
	    Matrix matrix = new Matrix();
	    // Rotates by the EXIF angle so the saved image is upright. The filter flag in createBitmap
	    // smooths the resampling.
	    matrix.postRotate(getImageOrientation(params[0]));
	    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
		    bitmap.getWidth(), bitmap.getHeight(), matrix, true);

	    // The encoded string is read from ImageEncodingAndDecodingSetterGetter, the same holder
	    // previewCapturedImage reads when it stores the image.
	    Base64Encoding.Base64Encode(rotatedBitmap);
	    rotatedBitmap.recycle();
	    return ImageEncodingAndDecodingSetterGetter.get_base64EncodedValue();
	}

	@Override
	protected void onPostExecute(String result) {
	    super.onPostExecute(result);
	    if (result != null && result.length() > 0) {
		previewCapturedImage();
	    }
	    if (_progressDialog != null && _progressDialog.isShowing()) {
		_progressDialog.dismiss();
	    }
	}
    }

    private void previewCapturedImage() {
	try {
	    if (_updateVerifyImage) {
		// The update path writes the photo, a timestamp, verified_uploaded "1" and is_offline "1"
		// onto the existing cc_clean_image row for _off_IDforClean.
		ContentValues _valueToUpdateVerifiedImage = new ContentValues();
		_valueToUpdateVerifiedImage.put("verify_image",
			ImageEncodingAndDecodingSetterGetter.get_base64EncodedValue());
		_valueToUpdateVerifiedImage
			.put("verify_date", CommonUtility.getCurrentDateTime());
		_valueToUpdateVerifiedImage.put("verified_uploaded", "1");
		_valueToUpdateVerifiedImage.put("is_offline", "1");

		DBAdapter _adapter = new DBAdapter(this);
		_adapter.open();
		_adapter.updateData("cc_clean_image",
			_valueToUpdateVerifiedImage, "off_CleanPID" + " = "
				+ _off_IDforClean);
		Toast.makeText(this, "Image saved", Toast.LENGTH_SHORT)
			.show();

		// Reloads both lists and shows the clean tab, where this row stays because its status is
		// unchanged.
		bindControls();
		makeCleanSelected();
		_adapter.close();

		// The explicit broadcast to SyncDirtyAndCleanImages is sent only when a network is
		// available. Otherwise the row stays marked is_offline "1".
		if (CommonUtility.isNetworkAvailable(this)) {
		    Intent _intentToCallBroadcast = new Intent(this,
			    SyncDirtyAndCleanImages.class);

		    sendBroadcast(_intentToCallBroadcast);
		}

		if (_progressDialog != null && _progressDialog.isShowing()) {
		    _progressDialog.dismiss();
		}
	    } else {
		// If both coordinates are "0.0" the user gets a toast, but the save still goes ahead with
		// 0.0 values.
		_locationTrack = new LocationTrackerUsingDualNetwork(
			ComplaintListActivity.this);
		_latitude = String.valueOf(_locationTrack.getLatitude());
		_longitude = String.valueOf(_locationTrack.getLongitude());

		if (_latitude.trim().equals("0.0")
			&& _longitude.trim().equals("0.0")) {
		    Toast.makeText(this, "GPS cordinates not fetched",
			    Toast.LENGTH_SHORT).show();

		}
		DBAdapter _dbAdapter = new DBAdapter(this);
		_dbAdapter.open();
		ContentValues _contentValue = new ContentValues();

		// The new local ID is one more than the larger of the table's current maximum and the
		// stored MAX_CLEAN_ID. For example, a table maximum of 7 with MAX_CLEAN_ID "12" gives 13,
		// and a table maximum of 15 gives 16. Equal values, such as 12 and 12, take the table
		// branch and give 13. A missing, empty or "null" MAX_CLEAN_ID uses the table maximum
		// alone.
		if (CommonUtility.getGlobalString(this, "MAX_CLEAN_ID") != null
			&& !CommonUtility.getGlobalString(this,
				"MAX_CLEAN_ID").equals("")
			&& !CommonUtility.getGlobalString(this,
				"MAX_CLEAN_ID").equals("null")) {
		    if (_dbAdapter.getMaxColumnDataFromTable(
			    "off_clean_img_pid",
			    "cc_clean_image") < Integer
			    .valueOf(CommonUtility.getGlobalString(this,
				    "MAX_CLEAN_ID"))) {
			_contentValue
				.put("off_clean_img_pid", Integer
					.valueOf(CommonUtility
						.getGlobalString(
							this,
							"MAX_CLEAN_ID")) + 1);

		    } else {
			_contentValue
				.put("off_clean_img_pid",
					_dbAdapter
						.getMaxColumnDataFromTable(
							"off_clean_img_pid",
							"cc_clean_image") + 1);
		    }
		} else {
		    _contentValue.put("off_clean_img_pid",
			    _dbAdapter.getMaxColumnDataFromTable(
				    "off_clean_img_pid",
				    "cc_clean_image") + 1);

		}

		_contentValue.put("clean_img_pid", "0");

		// dirty_id takes the CleanPID stored on the tbl_clean_city row, so "0" in that column
		// gives "0" here.
		if (_dbAdapter.getSingleValue("tbl_clean_city",
			"CleanPID",
			"off_CleanPID" + " = "
				+ _off_IDforClean).equals("0")) {
		    _contentValue.put("dirty_id", "0");
		} else {
		    _contentValue
			    .put("dirty_id", _dbAdapter
				    .getSingleValue(
					    "tbl_clean_city",
					    "CleanPID",
					    "off_CleanPID" + " = "
						    + _off_IDforClean));
		}

		_contentValue.put("user_id",
			CommonUtility.getUserId(this));
		_contentValue.put("latitude", _latitude);
		_contentValue.put("longitude", _longitude);
		_contentValue.put("address", "");
		_contentValue.put("city_id", "52");

		// This flag decides whether the photo fills verify_image or clean_image, and which upload
		// flag is set to "1".
		if (_verifiedUploaded) {
		    _contentValue.put("verify_date",
			    CommonUtility.getCurrentDateTime());
		    _contentValue.put("verify_image",
			    ImageEncodingAndDecodingSetterGetter.get_base64EncodedValue());
		    _contentValue.put("verified_uploaded", "1");

		} else {
		    _contentValue.put("clean_image",
			    ImageEncodingAndDecodingSetterGetter.get_base64EncodedValue());
		    _contentValue.put("clean_uploaded", "1");
		}

		_contentValue.put("create_date", CommonUtility.getCurrentDateTime());
		_contentValue.put("update_date", CommonUtility.getCurrentDateTime());
		_contentValue.put("off_CleanPID", _off_IDforClean);
		_contentValue.put("is_offline", "1");

		// A result other than -1 is taken as success. Only then is the dirty row switched to
		// 'Good', which moves it from the dirty list to the clean list on the rebind below.
		if (_dbAdapter.insertData("cc_clean_image",
			_contentValue) != -1) {
		    Toast.makeText(this, "Clean Image Saved.", Toast.LENGTH_SHORT)
			    .show();

		    ContentValues _cvToUpdate = new ContentValues();
		    _cvToUpdate.put("ImageStatus", "Good");
		    _dbAdapter.updateData("tbl_clean_city",
			    _cvToUpdate, "off_CleanPID" + " = "
				    + _off_IDforClean);
		    bindControls();
		    makeCleanSelected();

		    if (CommonUtility.isNetworkAvailable(this)) {
			Intent _intentToCallBroadcast = new Intent(this,
				SyncDirtyAndCleanImages.class);

			sendBroadcast(_intentToCallBroadcast);
		    }
		}

		// Dismisses the dialog whether or not the insert succeeded. The adapter is closed after
		// that.
		if (_progressDialog != null && _progressDialog.isShowing()) {
		    _progressDialog.dismiss();
		}

		_dbAdapter.close();
	    }
	}catch(NullPointerException e){
	    e.printStackTrace();
	}

    }

    /*******************************************************************************************
     * Method Name : verifyCleanImage
     * 
     * @param : int id
     * @return : No Return Values
     * @description : This function will verify the clean image.
     ********************************************************************************************/
    public void verifyCleanImage(int id) {
	// Works like CleanImage, but sets _verifiedUploaded so the inserted row holds the photo as
	// verify_image. The position indexes the dirty list. When the row is missing, only a toast is
	// shown and the lists are not reloaded.
	_dbAdapter = new DBAdapter(this);
	_dbAdapter.open();
	_off_IDforClean = _rowlistForDirty.get(id).getClean_id();

	_verifiedUploaded = true;
	_updateVerifyImage = false;
	if (_dbAdapter.getRecordCount("tbl_clean_city",
		"off_CleanPID", "off_CleanPID"
			+ " = " + _off_IDforClean) > 0) {
	    if (SetterGetterForImagePathOfIDProof._urlforCleanPhoto.size() > 0) {
		SetterGetterForImagePathOfIDProof._urlforCleanPhoto.clear();
	    }
	    captureImage(_rowlistForDirty.get(id).getClean_id());
	} else {
	    Toast.makeText(getApplicationContext(),
		    "This image is unassigned to you. ", Toast.LENGTH_SHORT)
		    .show();

	}

	_dbAdapter.close();

    }

    /**
     * Acts only on intents with extras whose "RESULT" is 1 or 2. Both codes empty the row lists,
     * notify the existing adapters and reload from the database. Code 1 reapplies the clean tab
     * before reloading, code 2 does so after reloading and also shows a reset toast.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {

	@Override
	public void onReceive(Context context, Intent intent) {
	    Bundle bundle = intent.getExtras();
	    if (bundle != null) {
		int resultCode = bundle.getInt("RESULT");
		if (resultCode == 1) {
		    // The lists are emptied before notifying, so the adapters briefly show no rows until
		    // bindControls attaches new ones.
		    _rowlistForDirty.clear();
		    _rowlistsForClean.clear();
		    if (_listAdapterForDirty != null) {
			_listAdapterForDirty.notifyDataSetChanged();
		    }
		    if (llcleanscontainer.getVisibility() == View.VISIBLE) {
			makeCleanSelected();
			if (_listAdapterForClean != null) {
			    _listAdapterForClean.notifyDataSetChanged();
			}
		    }
		    bindControls();
		    // After handling, the receiver is registered again for this list's action.
		    unregisterReceiver(receiver);
		    registerReceiver(receiver, new IntentFilter(UPDATE_LIST));
		}
		if (resultCode == 2) {
		    _rowlistForDirty.clear();
		    _rowlistsForClean.clear();
		    if (_listAdapterForDirty != null) {
			_listAdapterForDirty.notifyDataSetChanged();
		    }
		    if (_listAdapterForClean != null) {
			_listAdapterForClean.notifyDataSetChanged();
		    }
		    bindControls();

		    if (llcleanscontainer.getVisibility() == View.VISIBLE) {
			makeCleanSelected();
		    }
		    Toast.makeText(ComplaintListActivity.this,
			    "All Image Reset.", Toast.LENGTH_SHORT)
			    .show();
		    // Same re-registration as for code 1, for the same UPDATE_LIST action.
		    unregisterReceiver(receiver);
		    registerReceiver(receiver, new IntentFilter(UPDATE_LIST));
		}
	    }
	}
    };

    /*******************************************************************************************
     * Method Name : openImageInGalleryWithDefaultURI
     * 
     * @param : int id
     * @return : No Return Values
     * @description : This function will zoom the dirty image.
     ********************************************************************************************/
    public void openImageInGalleryWithDefaultURI(int id) {
	if (_rowlistForDirty.get(id).getClean_img_str().length() > 200) {
	    Intent _intentToEnlargeDirtyImage = new Intent(this,
		    EnlargedCleanDirtyImageActivity.class);
	    _intentToEnlargeDirtyImage.putExtra("IMAGE_PATH", _rowlistForDirty
		    .get(id).getClean_id());
	    _intentToEnlargeDirtyImage.putExtra("TITTLE", "Dirty Image");
	    startActivity(_intentToEnlargeDirtyImage);

	} else {
	    Intent intent = new Intent();
	    intent.setAction(Intent.ACTION_VIEW);
	    intent.setDataAndType(
		    Uri.parse("file://"
			    + _rowlistForDirty.get(id).getClean_img_str()),
		    "image/*");
	    startActivity(intent);
	}
    }
}
