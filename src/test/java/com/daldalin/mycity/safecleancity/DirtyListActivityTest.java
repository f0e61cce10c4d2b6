/*
 * Robolectric tests for DirtyListActivity, the list of dirty spots. A test signs in as a cleaner
 * or a user, seeds spots, clicks a row's camera button and answers the camera through TestSupport.
 * It then polls until the background save reaches the database. Before each test, setUp sends
 * pictures into a temporary folder, starts a local HTTP server and installs a media provider.
 * Other tests cover the enlarge intent, the empty state, the menu actions per role, and list
 * refreshes driven by sync broadcasts.
 */
package com.daldalin.mycity.safecleancity;

import static com.daldalin.mycity.safecleancity.CleanCitySpots.cleanPhoto;
import static com.daldalin.mycity.safecleancity.CleanCitySpots.rowOf;
import static com.daldalin.mycity.safecleancity.CleanCitySpots.rows;
import static com.daldalin.mycity.safecleancity.CleanCitySpots.spot;
import static com.daldalin.mycity.safecleancity.CleanCitySpots.storeSpot;
import static com.daldalin.mycity.safecleancity.CleanCitySpots.waitForCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.daldalin.mycity.R;
import com.daldalin.mycity.SlidingDrawerAdapter.ExpandableAdapterForNavigationDrawerCleanCity;
import com.daldalin.mycity.TestSupport;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.syncing.SyncAllDirtyImagesInBackground;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DirtyListActivityTest {

	/**
	 * JUnit deletes the folder after each test, so photos captured in one test never reach the
	 * next.
	 */
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	HttpServer server;

	@Before
	public void setUp() throws Exception {
		CleanCitySpots.useShortPicturesPath(storage);
		// Started for every test and stopped unconditionally in tearDown, unlike the map tests.
		server = TestSupport.startServer();
		TestSupport.installMediaProvider();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer(server);
	}

	private static DirtyListActivity open() {
		return Robolectric.buildActivity(DirtyListActivity.class).setup().get();
	}

	private static ListView list(DirtyListActivity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	private static String nextScreen(DirtyListActivity activity) {
		// Dereferences the started intent directly, so it is only called after a menu click that
		// starts a screen.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void cleanPhotoTakesTheSpotOffTheList() throws Exception {
		TestSupport.logInAsCleaner();
		// A fixed GPS fix with the provider enabled lets the saved coordinates be compared as
		// exact strings, "22.7283" and "75.8107".
		ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.7283);
		fix.setLongitude(75.8107);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		storeSpot(7, "Bad");
		DirtyListActivity activity = open();
		rowOf(list(activity), 7).findViewById(R.id.ibcleanPhoto).performClick();
		// The click only asks for the camera. waitForCamera blocks until that request is started,
		// answerCamera supplies the result, and the save then runs off the test thread, hence the
		// polling.
		waitForCamera(activity);
		TestSupport.answerCamera(activity);
		TestSupport.waitUntil(() -> !cleanPhoto(7, "clean_image").isEmpty());

		assertEquals("Clean Image Saved Successfully.", ShadowToast.getTextOfLatestToast());
		assertEquals("Good", CleanCitySpots.value("tbl_clean_city", "ImageStatus", "off_CleanPID = 7"));
		assertEquals("7", cleanPhoto(7, "dirty_id"));
		assertEquals("1", cleanPhoto(7, "clean_uploaded"));
		assertEquals("1", cleanPhoto(7, "is_offline"));
		assertEquals("22.7283", cleanPhoto(7, "latitude"));
		assertEquals("75.8107", cleanPhoto(7, "longitude"));
		// Spot 7 is now "Good", which leaves no dirty rows, so the list is hidden and the empty
		// message shown.
		assertEquals(View.GONE, list(activity).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvnodirtypic).getVisibility());
	}

	@Test
	public void verifyPhotoFillsTheVerifyColumns() throws Exception {
		TestSupport.logInAsUser();
		storeSpot(7, "Bad");
		DirtyListActivity activity = open();
		rowOf(list(activity), 7).findViewById(R.id.ibverifiedPhoto).performClick();
		waitForCamera(activity);
		TestSupport.answerCamera(activity);
		TestSupport.waitUntil(() -> !cleanPhoto(7, "verify_image").isEmpty());

		assertEquals("1", cleanPhoto(7, "verified_uploaded"));
		assertFalse(cleanPhoto(7, "verify_date").isEmpty());
		// A verify capture fills only the verify columns; clean_image stays empty, yet the spot
		// still turns "Good".
		assertEquals("", cleanPhoto(7, "clean_image"));
		assertEquals("Good", CleanCitySpots.value("tbl_clean_city", "ImageStatus", "off_CleanPID = 7"));
	}

	@Test
	public void verifyPhotoStaysAVerifyPhotoWhenTheScreenIsRecreatedDuringCapture() throws Exception {
		TestSupport.logInAsUser();
		storeSpot(7, "Bad");
		ActivityController<DirtyListActivity> controller = Robolectric.buildActivity(DirtyListActivity.class).setup();
		rowOf(list(controller.get()), 7).findViewById(R.id.ibverifiedPhoto).performClick();
		waitForCamera(controller.get());
		// Writes a 40x30 JPEG to the EXTRA_OUTPUT URI the camera intent carried, standing in for
		// the camera app, before the activity is recreated.
		Uri output = shadowOf(controller.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream photo = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		}
		// The screen turns while the camera is in front.
		controller.recreate();
		// The result, with request code 100, goes to the recreated instance. The checks below pass
		// only if that instance still stores the photo as a verify image and not a clean one.
		shadowOf(controller.get()).callOnActivityResult(100, Activity.RESULT_OK, new Intent());
		TestSupport.waitUntil(() -> spot(7, "ImageStatus").equals("Good"));

		assertFalse(cleanPhoto(7, "verify_image").isEmpty());
		assertEquals("", cleanPhoto(7, "clean_image"));
	}

	@Test
	public void tappingTheDirtyImageOpensItEnlarged() {
		TestSupport.logInAsCleaner();
		storeSpot(7, "Bad");
		DirtyListActivity activity = open();
		// For a cleaner the row's verify button is hidden.
		assertEquals(View.GONE, rowOf(list(activity), 7).findViewById(R.id.ibverifiedPhoto).getVisibility());
		rowOf(list(activity), 7).findViewById(R.id.ivbadimage).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(EnlargedCleanDirtyImageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Dirty Image", next.getStringExtra("TITTLE"));
		// The IMAGE_PATH extra carries the spot id as a string, not a file path.
		assertEquals("7", next.getStringExtra("IMAGE_PATH"));
	}

	@Test
	public void noDirtySpotShowsTheEmptyMessage() {
		TestSupport.logInAsCleaner();
		DirtyListActivity activity = open();
		assertEquals(View.GONE, list(activity).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvnodirtypic).getVisibility());
	}

	@Test
	public void menuAddGoesByRoleAndMapAndCancelAsCoded() {
		TestSupport.logInAsCleaner();
		DirtyListActivity activity = open();
		shadowOf(activity).clickMenuItem(R.id.action_add_new);
		assertEquals(ComplaintListActivity.class.getName(), nextScreen(activity));
		// For a cleaner, "add" goes to ComplaintListActivity with drawer position 2, while a user
		// goes to PicSubmitNewActivity with 3. In both cases the list finishes itself.
		assertEquals(2, ExpandableAdapterForNavigationDrawerCleanCity._groupPositionToOpen);
		assertTrue(activity.isFinishing());

		TestSupport.logInAsUser();
		activity = open();
		shadowOf(activity).clickMenuItem(R.id.action_add_new);
		assertEquals(PicSubmitNewActivity.class.getName(), nextScreen(activity));
		assertEquals(3, ExpandableAdapterForNavigationDrawerCleanCity._groupPositionToOpen);
		assertTrue(activity.isFinishing());

		activity = open();
		shadowOf(activity).clickMenuItem(R.id.action_map);
		assertEquals(ComplaintListMap.class.getName(), nextScreen(activity));
		// Opening the map from this menu records FROM_DRAWER as "NO" in CommonUtility's global
		// strings.
		assertEquals("NO", CommonUtility.getGlobalString(activity, "FROM_DRAWER"));
		assertTrue(activity.isFinishing());

		activity = open();
		shadowOf(activity).clickMenuItem(R.id.action_cancel);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachSyncResultRefreshesTheList() throws Exception {
		TestSupport.logInAsCleaner();
		// Five spots are posted to the test server, but only spot 5 is stored locally, so the list
		// starts with one row and can reach five only through the sync.
		for (int i = 0; i < 5; i++) {
			CleanCitySpots.postSpot();
		}
		storeSpot(5, "Bad");
		DirtyListActivity activity = open();
		assertEquals(1, rows(list(activity)));
		CleanCitySpots.putOnTop(activity);

		// The download comes in two pages, each ending with a RESULT broadcast to this list.
		activity.sendBroadcast(new Intent(activity, SyncAllDirtyImagesInBackground.class));
		// The wait ends when the sync sets its completion flag; the row count is then checked
		// against all five server spots.
		TestSupport.waitUntil(() -> CommonUtility.getGlobalString(activity, "ALL_DIRTY_DATA_EXECUTED_COMPLETELY").equals("YES"));
		assertEquals(5, rows(list(activity)));
	}
}
