/*
 * Tests the upload of offline dirty spots against a local HTTP server that TestSupport starts
 * before each test and stops after it. storeOfflineSpot writes a row the way the report screen
 * does, spot reads one column of it by offline id, and uploaded treats a row as sent once it is no
 * longer marked offline and its DirtyImage no longer holds the stored photo string. Uploads start
 * from the Sync Settings button or a connectivity broadcast, and the tests check server ids, the
 * saved image file, the no-network toast, a refused upload, and a retry alarm when the server
 * cannot be reached.
 */
package com.daldalin.mycity.safecleancity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.daldalin.mycity.R;
import com.daldalin.mycity.TestSupport;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.dashboard.ProjectDashboardActivity;
import com.daldalin.mycity.database.DBAdapter;
import com.daldalin.mycity.syncing.SyncDirtyAndCleanImages;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Uploading the offline dirty spots (adddirtyimage), from Sync Settings and on a network change. */
@RunWith(RobolectricTestRunner.class)
public class SyncImageSettingsTest {

	private HttpServer server;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The app's picture folder inside the device's public Pictures directory, where uploaded
	 * images are expected to be written.
	 */
	private final File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "99MyCity");

	@Before
	public void setUp() throws Exception {
		// Started before logging in and stopped in tearDown, which JUnit runs even when a test
		// fails, so the port is free for the next test.
		server = TestSupport.startServer();
		TestSupport.logInAsUser();
		// the device's Pictures folder; the app makes 99MyCity in it
		pictures.getParentFile().mkdirs();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer(server);
	}

	/** An offline dirty spot as the report screen saves it. */
	private static void storeOfflineSpot(int offId, String latitude, String longitude) {
		ContentValues row = new ContentValues();
		row.put("off_CleanPID", offId);
		// CleanPID starts at 0 and stays 0 after a refused upload; a successful upload replaces it
		// with the server's id.
		row.put("CleanPID", 0);
		row.put("ImageStatus", "Bad");
		row.put("Latitude", latitude);
		row.put("Longitude", longitude);
		row.put("DirtyImage", CleanCitySpots.photo());
		row.put("CityID", "52");
		row.put("AddedDateDirty", CleanCitySpots.DIRTY_DATE);
		row.put("UpdatedDate", CleanCitySpots.DIRTY_DATE);
		row.put("UserID", "2");
		row.put("Status", "1");
		row.put("is_offline", "1");
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		db.insertData("tbl_clean_city", row);
	}

	private static String spot(int offId, String column) {
		return CleanCitySpots.value("tbl_clean_city", column, "off_CleanPID = " + offId);
	}

	private static boolean uploaded(int offId) {
		// An upload counts as done only when both changes have landed, so a wait on this cannot
		// stop between the flag update and the image update.
		return spot(offId, "is_offline").equals("0") && !spot(offId, "DirtyImage").startsWith("/9j/");
	}

	private SyncImageSettings openFromDashboard() {
		// keep the dashboard's own first-run downloads out of this test
		CommonUtility.setGlobalString(app, "ALL_DIRTY_DATA_EXECUTED_COMPLETELY", "YES");
		CommonUtility.setGlobalString(app, "GCMKEYFORPUSHNOTIFICATION", "key");
		CommonUtility.setGlobalString(app, "MAX_CLEAN_ID", "0");
		ProjectDashboardActivity dashboard = Robolectric.buildActivity(ProjectDashboardActivity.class).setup().get();
		shadowOf(dashboard).clickMenuItem(R.id.sync_settings);
		Intent next = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(SyncImageSettings.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SyncImageSettings.class, next).setup().get();
	}

	@Test
	public void syncUploadsEachOfflineSpotAndKeepsItsImageUnderTheServersName() {
		storeOfflineSpot(1, "22.7196", "75.8577");
		storeOfflineSpot(2, "22.7200", "75.8600");
		SyncImageSettings settings = openFromDashboard();

		settings.findViewById(R.id.btnsync).performClick();
		// Uploads run in the background, so the test polls until both spots count as uploaded
		// before reading their columns.
		TestSupport.waitUntil(() -> uploaded(1) && uploaded(2));

		assertEquals("1", spot(1, "CleanPID"));
		assertEquals("2", spot(2, "CleanPID"));
		assertEquals("Near 22.7196, 75.8577, Indore", spot(1, "Address"));
		// After upload the image for spot 2 is written as dirty_2.jpg in the app's picture folder,
		// and DirtyImage holds that file's path instead of the photo string.
		File image = new File(pictures, "dirty_2.jpg");
		assertEquals(image.getPath(), spot(2, "DirtyImage"));
		assertTrue(image.length() > 0);
	}

	@Test
	public void withoutNetworkSyncAsksForIt() {
		storeOfflineSpot(1, "22.7196", "75.8577");
		// Without an active network the click only toasts; idling the main looper lets the toast
		// show, and the spot stays offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SyncImageSettings settings = Robolectric.buildActivity(SyncImageSettings.class).setup().get();

		settings.findViewById(R.id.btnsync).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Please connect to internet.", ShadowToast.getTextOfLatestToast());
		assertEquals("1", spot(1, "is_offline"));
	}

	@Test
	public void aRefusedUploadLeavesTheSpotOffline() {
		CommonUtility.setGlobalString(app, "AUTHCODE", "expired-token");
		storeOfflineSpot(1, "22.7196", "75.8577");
		// the upload task runs at once, so its answer is in when the main looper is idle
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SyncImageSettings settings = Robolectric.buildActivity(SyncImageSettings.class).setup().get();

		settings.findViewById(R.id.btnsync).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("1", spot(1, "is_offline"));
		// The refusal changes nothing: the spot stays offline, with no server id and its photo
		// string untouched.
		assertEquals("0", spot(1, "CleanPID"));
		assertTrue(spot(1, "DirtyImage").startsWith("/9j/"));
	}

	@Test
	public void anUnreachableServerIsAskedAgainAMinuteLater() {
		storeOfflineSpot(1, "22.7196", "75.8577");
		SyncImageSettings settings = Robolectric.buildActivity(SyncImageSettings.class).setup().get();
		// Stopped after the screen is built and before the click, so only the upload meets a
		// closed port.
		server.stop(0);

		settings.findViewById(R.id.btnsync).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.finishBackgroundWork();

		ComponentName sync = new ComponentName(app, SyncDirtyAndCleanImages.class);
		// Exactly one broadcast reaches SyncDirtyAndCleanImages, and the next alarm targets the
		// same receiver no earlier than 60000 ms, one minute, after the time of this check.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(i -> sync.equals(i.getComponent())).count());
		ScheduledAlarm again = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertTrue(again.getTriggerAtMs() >= SystemClock.elapsedRealtime() + 60000);
		assertEquals(SyncDirtyAndCleanImages.class.getName(), shadowOf(again.operation).getSavedIntent().getComponent().getClassName());
		assertEquals("1", spot(1, "is_offline"));
	}

	@Test
	public void aNetworkChangeUploadsOnlyWhenConnected() {
		storeOfflineSpot(1, "22.7196", "75.8577");
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast with no network is handled on the main looper; after idling, the spot must
		// still be offline.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", spot(1, "is_offline"));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// With the network back, the same broadcast starts the upload, which finishes in the
		// background.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.waitUntil(() -> uploaded(1));
	}
}
