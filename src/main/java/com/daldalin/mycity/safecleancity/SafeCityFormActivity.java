package com.daldalin.mycity.safecleancity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldalin.mycity.R;
import com.daldalin.mycity.SlidingDrawerAdapter.ExpandableAdapterForNavigationDrawerSafeCity;
import com.daldalin.mycity.database.DBAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Form that adds a person (name, address, photo from the camera, kept as a file path) to one of
 * the Safe City tables; SafeCityActivity and ServantFromActivity say which.
 */
public abstract class SafeCityFormActivity extends ActionBarActivity implements View.OnClickListener {

	/** What the form adds ("Tenant", "Employee"), its table and its name, address and photo columns. */
	final String _kind, _table;
	final String[] _columns;
	final int _layout, _drawerPosition;
	final Class<?> _listScreen;

	EditText etname, etaddress;
	ImageView ivphoto;
	Button btntakephoto, btnsave;
	DBAdapter _dbAdapter;

	private Uri fileUri;
	String _photoPath = "";
	private static final String IMAGE_DIRECTORY_NAME = "99MyCity";
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

	/* For Drawer */
	ActionBarDrawerToggle _toggleActionBar;
	DrawerLayout drawer_layout;
	ExpandableListView left_drawer;
	private RelativeLayout mDrawer;

	SafeCityFormActivity(String kind, String table, String[] columns, int layout, int drawerPosition,
			Class<?> listScreen) {
		_kind = kind;
		_table = table;
		_columns = columns;
		_layout = layout;
		_drawerPosition = drawerPosition;
		_listScreen = listScreen;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeActivity();
	}

	private void initializeActivity() {
		setContentView(_layout);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_background_image));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(_kind);

		etname = (EditText) findViewById(R.id.etname);
		etaddress = (EditText) findViewById(R.id.etaddress);
		ivphoto = (ImageView) findViewById(R.id.ivphoto);
		btntakephoto = (Button) findViewById(R.id.btntakephoto);
		btntakephoto.setOnClickListener(this);
		btnsave = (Button) findViewById(R.id.btnsave);
		btnsave.setOnClickListener(this);

		left_drawer = (ExpandableListView) findViewById(R.id.left_drawer);
		drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawer = (RelativeLayout) findViewById(R.id.drawer);
		left_drawer.setGroupIndicator(null);
		left_drawer.setChildIndicator(null);
		initDrawer();
	}

	private void initDrawer() {
		// This screen's entry.
		ExpandableAdapterForNavigationDrawerSafeCity._groupPositionToOpen = _drawerPosition;
		ArrayList<String> _list = new ArrayList<String>();
		_list.add("Home");
		_list.add("Tenant");
		_list.add("All Tenant");
		_list.add("Employee");
		_list.add("All Employee");

		ArrayList<Object> _list1 = new ArrayList<Object>();
		left_drawer.setAdapter(new ExpandableAdapterForNavigationDrawerSafeCity(
				this, _list, _list1, left_drawer, drawer_layout));

		_toggleActionBar = new ActionBarDrawerToggle(this, drawer_layout,
				R.drawable.back_icon, R.string.hello_world, R.string.hello_world);
		drawer_layout.setDrawerListener(_toggleActionBar);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		_toggleActionBar.syncState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btntakephoto:
			captureImage();
			break;
		case R.id.btnsave:
			save();
			break;
		default:
			break;
		}
	}

	private void save() {
		String _name = etname.getText().toString().trim();
		if (_name.equals("")) {
			Toast.makeText(this, "Please enter the " + _kind.toLowerCase(Locale.US) + " name.", Toast.LENGTH_SHORT).show();
			return;
		}
		ContentValues _contentValue = new ContentValues();
		_contentValue.put(_columns[0], _name);
		_contentValue.put(_columns[1], etaddress.getText().toString().trim());
		_contentValue.put(_columns[2], _photoPath);

		_dbAdapter = new DBAdapter(this);
		_dbAdapter.open();
		long result = _dbAdapter.insertData(_table, _contentValue);
		_dbAdapter.close();
		if (result == -1) {
			Toast.makeText(this, _kind + " not saved, please try again.", Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(this, _kind + " Saved", Toast.LENGTH_SHORT).show();

		// The list entry follows this screen's in the drawer.
		ExpandableAdapterForNavigationDrawerSafeCity._groupPositionToOpen = _drawerPosition + 1;
		startActivity(new Intent(this, _listScreen));
		finish();
	}

	private void captureImage() {
		File _file = getOutputMediaFile();
		if (_file == null) {
			Toast.makeText(this, "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
			return;
		}
		fileUri = Uri.fromFile(_file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("file_uri", fileUri);
		outState.putString("photo_path", _photoPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		fileUri = savedInstanceState.getParcelable("file_uri");
		_photoPath = savedInstanceState.getString("photo_path", "");
		showPhoto();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
			if (resultCode == RESULT_OK && fileUri != null && new File(fileUri.getPath()).exists()) {
				// Only one photo per person: the newest replaces the last.
				_photoPath = fileUri.getPath();
				showPhoto();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), "User cancelled image capture",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void showPhoto() {
		if (!_photoPath.equals("")) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 8;
			ivphoto.setImageBitmap(BitmapFactory.decodeFile(_photoPath, options));
		}
	}

	private File getOutputMediaFile() {
		File mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				IMAGE_DIRECTORY_NAME);
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			return null;
		}
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
				.format(new Date());
		return new File(mediaStorageDir.getPath() + File.separator + _kind.toUpperCase(Locale.US) + "_" + timeStamp + ".jpg");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (drawer_layout.isDrawerOpen(mDrawer)) {
				drawer_layout.closeDrawer(mDrawer);
			} else {
				drawer_layout.openDrawer(mDrawer);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
