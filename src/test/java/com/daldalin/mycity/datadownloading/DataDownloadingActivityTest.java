/*
 * Robolectric tests of the data-download screen. Each test puts dirty spots on the HTTP server
 * that TestSupport starts, then calls downloadUntilTheDashboardOpens. That helper builds
 * DataDownloadingActivity, takes the service intent the screen started, runs
 * BackGroundServiceToSyncData's handler on the test thread, and checks the last broadcast and the
 * hand-off to ProjectDashboardActivity. Afterwards the tests read the SQLite tables through
 * DBAdapter to see what the download stored. @Before logs in as the cleaner and @After stops
 * whatever server is still in the field, so a test that stops the server itself must set the field
 * to null.
 */
package com.daldalin.mycity.datadownloading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.daldalin.mycity.TestSupport;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.dashboard.ProjectDashboardActivity;
import com.daldalin.mycity.database.DBAdapter;
import com.daldalin.mycity.network.WebserviceClass;
import com.daldalin.mycity.safecleancity.CleanCitySpots;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DataDownloadingActivityTest {

	/**
	 * Robolectric records started services and sent broadcasts on this application, which is why
	 * the helper reads them through shadowOf(app).
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by each test that starts a server. It is null when none was started or when the test
	 * already stopped it.
	 */
	private HttpServer server;

	@Before
	public void logIn() {
		// The login has to exist before any activity is built, because setup() in the helper
		// starts the screen and the download at once.
		TestSupport.logInAsCleaner();
	}

	@After
	public void stopServer() {
		// The last test stops the server itself and nulls the field, so this guard keeps it from
		// being stopped a second time.
		if (server != null) {
			TestSupport.stopServer(server);
		}
	}

	/** Starts the screen, runs the download service it started and waits for the dashboard. */
	private void downloadUntilTheDashboardOpens() {
		// setup() runs create, start and resume. The assertion on the next started service proves
		// the screen launched BackGroundServiceToSyncData during those steps.
		ActivityController<DataDownloadingActivity> controller = Robolectric.buildActivity(DataDownloadingActivity.class).setup();
		DataDownloadingActivity activity = controller.get();
		// Robolectric records a started service but never runs it. This call also removes the
		// intent from the queue, so the test must run the service itself.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BackGroundServiceToSyncData.class.getName(), service.getComponent().getClassName());
		// The handler is called directly on the test thread with the same intent, so this line
		// blocks until the whole download has returned.
		Robolectric.buildIntentService(BackGroundServiceToSyncData.class, service).get().onHandleIntent(service);
		// RESULT must be 100 on the last broadcast. A missing extra reads as the default 0 and
		// fails the assertion.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("the service's handler returns once the download has reported its end", 100,
				sent.get(sent.size() - 1).getIntExtra("RESULT", 0));
		// The dashboard is started after the broadcast, not inside the handler, so this polls.
		// peek leaves the intent queued for the get on the next line.
		TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(ProjectDashboardActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// This flag is part of the hand-off. The last test clears it between its two runs so that
		// the second run has to set it again.
		assertEquals("YES", CommonUtility.getGlobalString(app, "LOGDED_IN_THE_APP_SUCCESSFULLY"));
		assertTrue(activity.isFinishing());
		// Tearing down the lifecycle lets a second call in the same test build a fresh screen
		// while the old one is no longer running.
		controller.pause().stop().destroy();
	}

	@Test
	public void firstDownloadFillsTheTablesAndOpensTheDashboard() throws Exception {
		server = TestSupport.startServer();
		// A small real JPEG makes the posted DirtyImage decodable image data. At 20x10 the post
		// stays short.
		Bitmap photo = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.DKGRAY);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		List<NameValuePair> spot = new ArrayList<NameValuePair>();
		spot.add(new BasicNameValuePair("userid", "1"));
		spot.add(new BasicNameValuePair("authcode", "cleaner-token-0001"));
		spot.add(new BasicNameValuePair("WardName", "Ward 1 Sirpur"));
		spot.add(new BasicNameValuePair("Address", "MG Road"));
		spot.add(new BasicNameValuePair("DirtyImage", Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT)));
		assertEquals(1, new WebserviceClass().callWebservice(app, "adddirtyimage", spot).getInt("result"));

		downloadUntilTheDashboardOpens();

		DBAdapter db = new DBAdapter(app).open();
		// The exact counts below are read only once cc_zone has reached its 2 rows, because the
		// tables may still be filling after the dashboard opens.
		TestSupport.waitUntil(() -> db.getRecordCount("cc_zone", "zone_id", "") == 2);
		assertEquals(4, db.getRecordCount("cc_wards", "ward_pid", ""));
		assertEquals(2, db.getRecordCount("tbl_users", "user_id", ""));
		HashMap<String, String> row = db.getSingleRecord("tbl_clean_city",
				new String[] { "off_CleanPID", "WardName", "Address", "DirtyImage" }, "", "");
		assertEquals("1", row.get("off_CleanPID"));
		assertEquals("Ward 1 Sirpur", row.get("WardName"));
		assertEquals("MG Road", row.get("Address"));
		// The row keeps a file path, not the Base64 that was posted. The name carries the server
		// id, so spot 1 becomes dirty_1.jpg. The path itself is the failure message.
		assertTrue(row.get("DirtyImage"), row.get("DirtyImage").endsWith("/99MyCity/dirty_1.jpg"));
		// A non-empty file proves the image bytes were written and not just the path.
		assertTrue(new File(row.get("DirtyImage")).length() > 0);
	}

	@Test
	public void everySpotKeepsItsImageAndTheDashboardOpensWhenTheNewestHasNone() throws Exception {
		server = TestSupport.startServer();
		// postSpot sends a real photo for each of these two spots. The third post below sends no
		// DirtyImage field at all.
		int first = CleanCitySpots.postSpot();
		int second = CleanCitySpots.postSpot();
		List<NameValuePair> noPhoto = new ArrayList<NameValuePair>();
		noPhoto.add(new BasicNameValuePair("userid", "1"));
		noPhoto.add(new BasicNameValuePair("authcode", "cleaner-token-0001"));
		noPhoto.add(new BasicNameValuePair("WardName", "Ward 2"));
		// CleanID from the reply identifies the spot that has no photo, for the checks after the
		// download.
		int newest = new WebserviceClass().callWebservice(app, "adddirtyimage", noPhoto).getInt("CleanID");

		downloadUntilTheDashboardOpens();

		// Each spot that had a photo keeps a file named after its own id. This shows the newest
		// spot's missing image does not shift the images onto other ids.
		for (int id : new int[] { first, second }) {
			String image = CleanCitySpots.spot(id, "DirtyImage");
			assertTrue(image, image.endsWith("/99MyCity/dirty_" + id + ".jpg"));
		}
		// The spot without a photo is stored with an empty DirtyImage, not a path.
		assertEquals("", CleanCitySpots.spot(newest, "DirtyImage"));
		DBAdapter db = new DBAdapter(app).open();
		// checkUniqueValue is false when a matching row exists. The first call shows "Ward 2" was
		// stored, and the second, which excludes the newest id, shows no other row has that ward.
		assertFalse(db.checkUniqueValue("tbl_clean_city", "WardName", "Ward 2", ""));
		assertTrue(db.checkUniqueValue("tbl_clean_city", "WardName", "Ward 2", "off_CleanPID <> " + newest));
	}

	@Test
	public void nothingToDownloadOrNoAnswerStillOpensTheDashboard() throws Exception {
		server = TestSupport.startServer();
		// The first run goes against a server holding no spots, so there is nothing to download.
		downloadUntilTheDashboardOpens();
		// With the server stopped, the second run gets no answer. Nulling the field stops @After
		// from stopping it again.
		server.stop(0);
		server = null;
		// Clearing the flag means the second run's check on LOGDED_IN_THE_APP_SUCCESSFULLY proves
		// that run set it too.
		CommonUtility.setGlobalString(app, "LOGDED_IN_THE_APP_SUCCESSFULLY", "");

		downloadUntilTheDashboardOpens();
		DBAdapter db = new DBAdapter(app).open();
		// Neither run stores a spot, whether the server answered with nothing or did not answer at
		// all.
		assertEquals(0, db.getRecordCount("tbl_clean_city", "off_CleanPID", ""));
	}
}
