/*
 * Tests the broadcast receiver that downloads dirty spots page by page. It runs against the
 * TestSupport server with a cleaner logged in and pictures kept in a temporary folder. A test
 * sends the receiver one broadcast. It then checks the tbl_clean_city rows, the image files and
 * the ALL_DIRTY_DATA_EXECUTED_COMPLETELY flag. It also checks how many broadcasts reached the
 * receiver and any alarm set for a retry.
 */
package com.daldalin.mycity.syncing;

import static com.daldalin.mycity.safecleancity.CleanCitySpots.spot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.daldalin.mycity.TestSupport;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.safecleancity.CleanCitySpots;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class SyncAllDirtyImagesInBackgroundTest {

	/**
	 * Handed to CleanCitySpots.useShortPicturesPath in setUp; JUnit deletes the folder after each
	 * test.
	 */
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	HttpServer server;
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		CleanCitySpots.useShortPicturesPath(storage);
		server = TestSupport.startServer();
		TestSupport.logInAsCleaner();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer(server);
	}

	private String done() {
		return CommonUtility.getGlobalString(app, "ALL_DIRTY_DATA_EXECUTED_COMPLETELY");
	}

	/**
	 * Counts the broadcast intents aimed at this receiver, including the one the test sent, so
	 * every re-send by the receiver adds to the total.
	 */
	private long sentToThisReceiver() {
		ComponentName _receiver = new ComponentName(app, SyncAllDirtyImagesInBackground.class);
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> _receiver.equals(i.getComponent())).count();
	}

	@Test
	public void downloadsPageByPageUntilTheServerHasNoMore() throws Exception {
		for (int i = 0; i < 5; i++) {
			CleanCitySpots.postSpot();
		}
		// The login download brought the newest spot; the chain pages down from the smallest held.
		CleanCitySpots.storeSpot(5, "Bad");
		app.sendBroadcast(new Intent(app, SyncAllDirtyImagesInBackground.class));
		// Waiting for the YES flag lets every page finish before the checks.
		TestSupport.waitUntil(() -> done().equals("YES"));

		// There are five rows: the held spot 5 plus the four paged down. Spot 1 keeps the Bad
		// status and CleanPID 1.
		assertEquals("5", CleanCitySpots.value("tbl_clean_city", "count(*)", ""));
		assertEquals("Bad", spot(1, "ImageStatus"));
		assertEquals("1", spot(1, "CleanPID"));
		// The first spot of each page (4, then 1) gets its image written under Pictures/99MyCity.
		File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "99MyCity");
		for (int id : new int[] { 4, 1 }) {
			File image = new File(pictures, "dirty_" + id + ".jpg");
			assertEquals(image.getPath(), spot(id, "DirtyImage"));
			assertTrue(image.length() > 0);
		}
		// Started once, again after each of the two pages, and no more once the server had nothing.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, sentToThisReceiver());
	}

	@Test
	public void anUnreachableServerIsAskedAgainAMinuteLater() throws Exception {
		// Stopping the server at once makes the request fail, so no page comes back.
		server.stop(0);
		app.sendBroadcast(new Intent(app, SyncAllDirtyImagesInBackground.class));
		shadowOf(Looper.getMainLooper()).idle();
		// TestSupport.finishBackgroundWork is called so the failed attempt is over before the
		// checks.
		TestSupport.finishBackgroundWork();

		// Only the test's own broadcast was sent; the failure led to no immediate re-send.
		assertEquals(1, sentToThisReceiver());
		ScheduledAlarm _again = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// For example, if elapsedRealtime reads 1000 ms, the retry must be at 61000 ms or later,
		// and its saved intent targets this same receiver.
		assertTrue(_again.getTriggerAtMs() >= SystemClock.elapsedRealtime() + 60000);
		assertEquals(SyncAllDirtyImagesInBackground.class.getName(), shadowOf(_again.operation).getSavedIntent().getComponent().getClassName());
		assertEquals("", done());
	}

	@Test
	public void offlineDownloadsNothing() throws Exception {
		CleanCitySpots.postSpot();
		// Clearing the active network makes the device look offline to the receiver.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(app, SyncAllDirtyImagesInBackground.class));
		// The sleep and the idle give any background work time to run, so the empty table shows
		// that nothing was fetched.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", CleanCitySpots.value("tbl_clean_city", "count(*)", ""));
		assertEquals("", done());
	}
}
