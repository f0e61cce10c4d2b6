package com.daldalin.mycity.datadownloading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldalin.mycity.R;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.dashboard.ProjectDashboardActivity;
import com.daldalin.mycity.syncing.SynInspectorDataInBackground;

/**
 * Shown once after login. Starts the first data download, shows its progress and opens the
 * dashboard when the download reports 100.
 */
public class DataDownloadingActivity extends ActionBarActivity {

	ProgressBar pbdownloading;
	TextView tvdownloadingstatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeActivity();
		// Registered before the service starts, so no progress update is missed.
		registerReceiver(receiver, new IntentFilter(BackGroundServiceToSyncData.UPDATE_LODAR));
		if (savedInstanceState == null) {
			bindControls();
		}
	}

	private void initializeActivity() {
		setContentView(R.layout.activity_data_downloading);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_background_image));
		getSupportActionBar().setTitle(R.string.title_activity_data_downloading);

		pbdownloading = (ProgressBar) findViewById(R.id.pbdownloading);
		tvdownloadingstatus = (TextView) findViewById(R.id.tvdownloadingstatus);
	}

	private void bindControls() {
		// Zones, wards and users of the inspector (the attendance screen reads the zone).
		sendBroadcast(new Intent(this, SynInspectorDataInBackground.class));
		// Dirty data of the city; its progress comes back through the receiver below.
		startService(new Intent(this, BackGroundServiceToSyncData.class));
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int resultCode = intent.getIntExtra("RESULT", 0);
			pbdownloading.setProgress(resultCode);
			tvdownloadingstatus.setText("Downloading data... " + resultCode + "%");
			if (resultCode == 100 && !isFinishing()) {
				CommonUtility.setGlobalString(DataDownloadingActivity.this,
						"LOGDED_IN_THE_APP_SUCCESSFULLY", "YES");
				startActivity(new Intent(DataDownloadingActivity.this, ProjectDashboardActivity.class));
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
