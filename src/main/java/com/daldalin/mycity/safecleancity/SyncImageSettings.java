/*
 * Settings screen with a single button that starts an image sync by hand. When a network
 * connection is available the button broadcasts to SyncDirtyAndCleanImages; otherwise it shows a
 * toast. The action bar's home arrow closes the screen.
 */
package com.daldalin.mycity.safecleancity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.daldalin.mycity.R;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.syncing.SyncDirtyAndCleanImages;

public class SyncImageSettings extends ActionBarActivity implements
		View.OnClickListener {

	/* Controls */
	Button btnsync;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeActivity();
		bindControls();
	}

	/* Initialize Controls */
	private void initializeActivity() {
		setContentView(R.layout.activity_sync_image_settings);
		btnsync = (Button) findViewById(R.id.btnsync);
		btnsync.setOnClickListener(this);

	}

	/* Set up the action bar */
	private void bindControls() {
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_background_image));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Sync Settings");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sync_image_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// finish returns to whichever screen started this one rather than opening a fixed
			// parent.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnsync:
			// The network is checked only before this manual start; the sync chain itself retries
			// after a minute when a request gets no reply.
			if (CommonUtility.isNetworkAvailable(this)) {
				Intent _intent = new Intent(this,SyncDirtyAndCleanImages.class);
				sendBroadcast(_intent);
			} else {
				Toast.makeText(this, "Please connect to internet.",
						Toast.LENGTH_SHORT).show();

			}
			break;

		default:
			break;
		}
	}

}
