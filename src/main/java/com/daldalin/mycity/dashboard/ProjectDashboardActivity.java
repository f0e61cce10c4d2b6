/*
 * Main dashboard that sends the user to the clean-city, safe-city or property screens, and does
 * startup housekeeping on each resume through global strings read and written with CommonUtility.
 * On resume, bindControls clears two flags and may broadcast to start a background sync of dirty
 * images. It may also create a push-notification helper, show an upgrade prompt when a stored
 * version differs from the installed one, and fetch the max clean id when none is stored.
 * GetMaxDirtyIdFromServer does that fetch off the UI thread and writes the result back into the
 * same global store. Menu items open the attendance and sync settings screens.
 */
package com.daldalin.mycity.dashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldalin.mycity.R;
import com.daldalin.mycity.SlidingDrawerAdapter.ExpandableAdapterForNavigationDrawerCleanCity;
import com.daldalin.mycity.SlidingDrawerAdapter.ExpandableAdapterForNavigationDrawerSafeCity;
import com.daldalin.mycity.attendance.AttendanceActivity;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.network.WebserviceClass;
import com.daldalin.mycity.safecleancity.ComplaintListActivity;
import com.daldalin.mycity.safecleancity.PicSubmitNewActivity;
import com.daldalin.mycity.safecleancity.SafeCityActivity;
import com.daldalin.mycity.safecleancity.SetterGetterForImagePathOfIDProof;
import com.daldalin.mycity.safecleancity.SyncImageSettings;
import com.daldalin.mycity.syncing.SynPushNotificationInBackground;
import com.daldalin.mycity.syncing.SyncAllDirtyImagesInBackground;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDashboardActivity extends ActionBarActivity implements View.OnClickListener {

	Button btnShowPropertyDashboard, btnSafeCity, btnCleanCity;
	TextView tvimcDashboard;
	/**
	 * Used by the clean-city button; the menu handler declares its own local with the same name.
	 */
	Intent _intent;

	/**
	 * Kept so the GPS dialog's click listener can reach the location service and start the
	 * settings screen.
	 */
	Context _context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_background_image));
		getSupportActionBar().setTitle("Dashboard");
		
		_context = ProjectDashboardActivity.this;
		// setContentView is called inside intializeActivity, after the action bar has been set up
		// above.
		intializeActivity();
	}

	private void intializeActivity() {

		setContentView(R.layout.activity_project_dashboard);

		tvimcDashboard = (TextView) findViewById(R.id.tvimcDashboard);
		btnCleanCity = (Button) findViewById(R.id.btnCleanCity);
		btnCleanCity.setOnClickListener(this);
		btnSafeCity = (Button) findViewById(R.id.btnSafeCity);
		btnSafeCity.setOnClickListener(this);
		btnShowPropertyDashboard = (Button) findViewById(R.id.btnShowPropertyDashboard);
		btnShowPropertyDashboard.setOnClickListener(this);

		Log.i("Robin", CommonUtility.getGlobalString(ProjectDashboardActivity.this, "MAX_CLEAN_ID"));

	}

	@Override
	protected void onResume() {
		super.onResume();
		bindControls();
		// Only the "Cleaner" role makes tvimcDashboard visible; for other roles the layout's own
		// visibility stays, and nothing here hides it again.
		if (CommonUtility.getGlobalString(this, "USER_ROLE").equals("Cleaner"))
		{
			tvimcDashboard.setVisibility(View.VISIBLE);
		}
	}

	private void bindControls() {

		// These two keys are reset to empty strings on every resume.
		CommonUtility.setGlobalString(ProjectDashboardActivity.this, "VERIFICATION_CODE", "");
		CommonUtility.setGlobalString(ProjectDashboardActivity.this, "VERSION_CHANGED", "");
		// Stores an empty string when the key is missing, so the equals check further down is made
		// on a value rather than on null.
		if(CommonUtility.getGlobalString(ProjectDashboardActivity.this, "GCMKEYFORPUSHNOTIFICATION")==null)
		{
			CommonUtility.setGlobalString(ProjectDashboardActivity.this, "GCMKEYFORPUSHNOTIFICATION", "");
		}

		// An empty flag means the full dirty-image sync is not marked complete, so the broadcast
		// goes out on every resume until the flag holds a non-empty value.
		if (CommonUtility.getGlobalString(ProjectDashboardActivity.this, "ALL_DIRTY_DATA_EXECUTED_COMPLETELY").equals(""))
        {
                Intent _intentToCallGetAllDirtyData = new
                Intent(this, SyncAllDirtyImagesInBackground.class);
                sendBroadcast(_intentToCallGetAllDirtyData);
        }
		
		
		if(CommonUtility.getGlobalString(ProjectDashboardActivity.this, "GCMKEYFORPUSHNOTIFICATION").equals(""))
        {
                // Only the helper's construction happens here; the instance is kept in
                // _sendPushNotificationDeviceId.
                _sendPushNotificationDeviceId = new SynPushNotificationInBackground(this);
        }
		
		// Checked only when VERSION_CHANGED_1 holds a non-empty value. For example, a stored "2.0"
		// against an installed "1.9" shows a dialog that cannot be cancelled, and its OK opens the
		// store listing for this package.
		if (CommonUtility.getGlobalString(this, "VERSION_CHANGED_1") != null
				&& !CommonUtility.getGlobalString(this, "VERSION_CHANGED_1").equals("")) {
			if (!CommonUtility.getGlobalString(this, "VERSION_CHANGED_1").equals(callforVersionName())) {

				AlertDialog.Builder builder = new AlertDialog.Builder(ProjectDashboardActivity.this);
				builder.setTitle("Please upgrade the app");
				builder.setMessage("Please install new version of this app.").setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {

								Intent _intent = new Intent(Intent.ACTION_VIEW, Uri
										.parse("https://play.google.com/store/apps/details?id=com.daldalin.mycity"));
								startActivity(_intent);
							}
						});

				alert = builder.create();
				if (!alert.isShowing()) {
					alert.show();
				}

			} else {
				if (CommonUtility.getGlobalString(this, "VERSION_CHANGED_1").equals("")) {

				} else {

				}
			}

		}
		
		// The fetch runs only while no max id is stored; onPostExecute of the task writes it.
		if (CommonUtility.getGlobalString(ProjectDashboardActivity.this, "MAX_CLEAN_ID")
				.equals("")) 
		{
				new GetMaxDirtyIdFromServer().execute();
		}

	}

	AlertDialog alert;

	/**
	 * Reads the versionName of this app's own package from PackageManager, for comparison with
	 * VERSION_CHANGED_1 above.
	 */
	public String callforVersionName() {

		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return pInfo.versionName;

	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		// Cleaners go to the complaint list with drawer group 2, and everyone else to photo
		// submission with group 3. Both paths first empty the shared photo URL list.
		case R.id.btnCleanCity:
			
			if (CommonUtility.getGlobalString(ProjectDashboardActivity.this, "USER_ROLE")
					.equals("Cleaner")) 
			{
				_intent = new Intent(ProjectDashboardActivity.this, ComplaintListActivity.class);
				if(SetterGetterForImagePathOfIDProof._urlforGoodBadPhoto.size()>0){SetterGetterForImagePathOfIDProof._urlforGoodBadPhoto.clear();}
				ExpandableAdapterForNavigationDrawerCleanCity._groupPositionToOpen = 2;
				startActivity(_intent);
			} else 
			{
				_intent = new Intent(ProjectDashboardActivity.this, PicSubmitNewActivity.class);
				if(SetterGetterForImagePathOfIDProof._urlforGoodBadPhoto.size()>0){SetterGetterForImagePathOfIDProof._urlforGoodBadPhoto.clear();}
				ExpandableAdapterForNavigationDrawerCleanCity._groupPositionToOpen = 3;
				startActivity(_intent);
			}

			break;

		case R.id.btnSafeCity:
			// The safe-city drawer's group index is set before its screen starts.
			ExpandableAdapterForNavigationDrawerSafeCity._groupPositionToOpen = 1;
			startActivity(new Intent(ProjectDashboardActivity.this, SafeCityActivity.class));
			break;

		case R.id.btnShowPropertyDashboard:
			startActivity(new Intent(ProjectDashboardActivity.this, NewDashBoardWithSlidingDrawerActivity.class));
			break;

		default:
			;
			break;
		}
	}

	protected LocationManager locationManager;

	/**
	 * Checks GPS when the device has a GPS provider, and otherwise the network provider. It
	 * returns true only if the provider it checked is enabled; otherwise it shows the settings
	 * alert and returns false. For example, a device without GPS whose network provider is on
	 * returns true.
	 */
	public boolean checkqueForGps() {
		boolean isGPSEnabled = false;
		boolean isNETWORKEnabled = false;
		boolean isgpsOrnwFlag = false;

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		List<String> matchingProviders = locationManager.getAllProviders();
		if (matchingProviders.contains(LocationManager.GPS_PROVIDER)) {
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (!isGPSEnabled) {
				showSettingsAlert();
			} else {
				isgpsOrnwFlag = true;
			}
		} else {

			isNETWORKEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (!isNETWORKEnabled) {
				showSettingsAlert();
			} else {
				isgpsOrnwFlag = true;
			}
		}

		return isgpsOrnwFlag;
	}

	AlertDialog alertDialog;

	/**
	 * Builds a new dialog on each call and stores it in the field so the listener can dismiss it.
	 * The settings screen opens only if GPS is still off when the button is tapped.
	 */
	public void showSettingsAlert() {
		alertDialog = new AlertDialog.Builder(ProjectDashboardActivity.this).create();
		alertDialog.setTitle("GPS Settings");
		alertDialog.setMessage("Please Enable GPS for collecting Dirty Location..");
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.setButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				LocationManager manager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
				boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

				if (!statusOfGPS) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					_context.startActivity(intent);
				}
			}
		});
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.project_dashboard, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Boolean flag;
		Intent _intent;

		switch (item.getItemId()) {
		case R.id.attandance:
			_intent = new Intent(ProjectDashboardActivity.this, AttendanceActivity.class);

			startActivity(_intent);
			// Returns true to mark the item as handled.
			return flag = true;

		case R.id.sync_settings:
			startActivity(new Intent(ProjectDashboardActivity.this, SyncImageSettings.class));
			return true;

		default:
			// Items not matched above go to the base class, whose result is returned.
			return flag = super.onOptionsItemSelected(item);
		}
	}

	SynPushNotificationInBackground _sendPushNotificationDeviceId;

	/**
	 * onPreExecute builds the request parameters on the UI thread, doInBackground calls the
	 * "getmaxoffcleanimagepid" service, and onPostExecute stores max_id back on the UI thread.
	 */
	public class GetMaxDirtyIdFromServer extends AsyncTask<Void, JSONObject, JSONObject> 
	{
		List<NameValuePair> _nameValuePair;
		WebserviceClass _webserviceclass;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			_nameValuePair = new ArrayList<NameValuePair>();
			_webserviceclass = new WebserviceClass();
			_nameValuePair.clear();
			// user_id,device_id,authcode
			_nameValuePair.add(new BasicNameValuePair("device_id", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)));
			_nameValuePair.add(new BasicNameValuePair("user_id", CommonUtility.getUserId(ProjectDashboardActivity.this)));
			_nameValuePair.add(new BasicNameValuePair("authcode", CommonUtility.getAuthCode(ProjectDashboardActivity.this)));
		}

		@Override
		protected JSONObject doInBackground(Void... params) 
		{
			JSONObject jsonObject = _webserviceclass.callWebservice(ProjectDashboardActivity.this, "getmaxoffcleanimagepid", _nameValuePair);
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// A null result leaves MAX_CLEAN_ID unchanged, so while it stays empty the next
			// onResume starts another fetch.
			if (result != null) 
			{
				try 
				{
					// Only result equal to 1 is stored; a missing key throws JSONException, which
					// is caught and printed.
					if (result.getInt("result") == 1) 
					{
						CommonUtility.setGlobalString(ProjectDashboardActivity.this, "MAX_CLEAN_ID", result.getString("max_id"));
						
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}

			}

		}

	}

}
