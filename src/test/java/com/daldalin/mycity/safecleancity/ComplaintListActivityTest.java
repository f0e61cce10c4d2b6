/*
 * Robolectric tests of ComplaintListActivity, which lists spots under a Dirty tab
 * (android.R.id.list) and a Clean tab (cleanlist). Each test logs in as the cleaner (user 1) or
 * the ordinary user (user 2), stores rows with CleanCitySpots, opens the activity, taps row
 * buttons, answers the camera, and then waits on the columns the activity writes in the
 * background. setUp points picture storage at a short temporary folder, starts the HTTP server and
 * installs a media provider, and tearDown stops the server. Uploads and syncs run against that
 * server, and the tests see their end when the lists refresh.
 */
package com.daldalin.mycity.safecleancity;

import static com.daldalin.mycity.safecleancity.CleanCitySpots.cleanPhoto;
import static com.daldalin.mycity.safecleancity.CleanCitySpots.photo;
import static com.daldalin.mycity.safecleancity.CleanCitySpots.rowOf;
import static com.daldalin.mycity.safecleancity.CleanCitySpots.spot;
import static com.daldalin.mycity.safecleancity.CleanCitySpots.storeCleanPhoto;
import static com.daldalin.mycity.safecleancity.CleanCitySpots.storeSpot;
import static com.daldalin.mycity.safecleancity.CleanCitySpots.waitForCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldalin.mycity.R;
import com.daldalin.mycity.SlidingDrawerAdapter.ExpandableAdapterForNavigationDrawerCleanCity;
import com.daldalin.mycity.TestSupport;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.database.DBAdapter;
import com.daldalin.mycity.syncing.SyncAllDirtyImagesInBackground;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComplaintListActivityTest {

	/**
	 * A new folder is made for each test and deleted after it, so picture files never carry over
	 * between tests.
	 */
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	HttpServer server;

	@Before
	public void setUp() throws Exception {
		// The short pictures path is set before any activity exists, so every image the tests take
		// lands in this folder.
		CleanCitySpots.useShortPicturesPath(storage);
		server = TestSupport.startServer();
		TestSupport.installMediaProvider();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer(server);
	}

	private static ComplaintListActivity open() {
		// Each call builds a new, fully resumed activity, which reads the rows stored before it.
		return Robolectric.buildActivity(ComplaintListActivity.class).setup().get();
	}

	private static ListView dirtyList(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	private static ListView cleanList(Activity activity) {
		return (ListView) activity.findViewById(R.id.cleanlist);
	}

	private static void assertOpened(Activity activity, String title, int id) {
		// This consumes the next started activity. IMAGE_PATH carries the spot id as text, not a
		// file path.
		Intent _next = shadowOf(activity).getNextStartedActivity();
		assertEquals(EnlargedCleanDirtyImageActivity.class.getName(), _next.getComponent().getClassName());
		assertEquals(title, _next.getStringExtra("TITTLE"));
		assertEquals(String.valueOf(id), _next.getStringExtra("IMAGE_PATH"));
	}

	@Test
	public void cleanPhotoMovesTheDirtySpotToClean() throws Exception {
		TestSupport.logInAsCleaner();
		// The cleaner's photo on a "Bad" spot should turn it "Good". The save runs in the
		// background, so the test polls the column.
		storeSpot(7, "Bad");
		ComplaintListActivity activity = open();
		rowOf(dirtyList(activity), 7).findViewById(R.id.ibcleanPhoto).performClick();
		waitForCamera(activity);
		TestSupport.answerCamera(activity);
		TestSupport.waitUntil(() -> spot(7, "ImageStatus").equals("Good"));

		assertEquals("Clean Image Saved.", ShadowToast.getTextOfLatestToast());
		// The new clean-image row holds the clean photo only, tied to dirty spot 7 and to user 1,
		// the cleaner, and marked as uploaded.
		assertFalse(cleanPhoto(7, "clean_image").isEmpty());
		assertEquals("", cleanPhoto(7, "verify_image"));
		assertEquals("7", cleanPhoto(7, "dirty_id"));
		assertEquals("1", cleanPhoto(7, "user_id"));
		assertEquals("1", cleanPhoto(7, "clean_uploaded"));
		// After the save the activity shows the Clean tab, and the spot has moved from the dirty
		// list to the clean list.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llcleanscontainer).getVisibility());
		assertEquals(1, CleanCitySpots.rows(cleanList(activity)));
		assertEquals(0, CleanCitySpots.rows(dirtyList(activity)));
	}

	@Test
	public void tabsListTheSpotsWithImagesAndDates() {
		TestSupport.logInAsCleaner();
		storeSpot(8, "Bad");
		storeSpot(7, "Good");
		// Spot 7 gets a clean photo by user 1, so it has something to show in the Clean tab.
		storeCleanPhoto(7, "1", photo(), "");
		ComplaintListActivity activity = open();

		View dirtyRow = rowOf(dirtyList(activity), 8);
		// The dirty row shows DIRTY_DATE reformatted, with an "Added Date: " prefix.
		assertEquals("Added Date: 02 Jan 2024 10:00 AM", ((TextView) dirtyRow.findViewById(R.id.tvdirtydate)).getText().toString());
		assertNotNull(((ImageView) dirtyRow.findViewById(R.id.ivbadimage)).getDrawable());
		assertEquals(1, CleanCitySpots.rows(dirtyList(activity)));

		activity.findViewById(R.id.rlClean).performClick();
		View cleanRow = rowOf(cleanList(activity), 7);
		assertEquals("02 Jan 2024 10:00 AM", ((TextView) cleanRow.findViewById(R.id.tvdirtytime)).getText().toString());
		// The clean row shows two times: the dirty spot's time and the clean photo's create_date.
		assertEquals("03 Jan 2024 11:00 AM", ((TextView) cleanRow.findViewById(R.id.tvcleantimeview)).getText().toString());
		assertNotNull(((ImageView) cleanRow.findViewById(R.id.ibcleanPhotos)).getDrawable());
		assertEquals(1, CleanCitySpots.rows(cleanList(activity)));
	}

	/** Binds spot to's item into a view that showed spot from, as a list reuses row views when it scrolls. */
	private static View rebind(ListView list, int from, int to) {
		// The view built for spot from is passed as convertView while binding spot to. Anything
		// left over from spot from therefore shows up as a wrong image or time.
		return list.getAdapter().getView(position(list, to), list.getAdapter().getView(position(list, from), null, list), list);
	}

	private static int position(ListView list, int id) {
		int i = 0;
		// This scans from 0, building a fresh view at each index. An id that is not in the list
		// runs past the adapter's end.
		while (!((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvid)).getText().toString().equals(String.valueOf(id))) {
			i++;
		}
		return i;
	}

	@Test
	public void reusedRowsShowOnlyTheirOwnSpotsImagesAndTimes() {
		TestSupport.logInAsUser();
		storeSpot(8, "Bad");
		storeSpot(9, "Bad");
		storeSpot(7, "Good");
		storeCleanPhoto(7, "2", photo(), "");
		storeSpot(10, "Good");
		storeSpot(11, "Good");
		storeCleanPhoto(11, "1", photo(), "");
		// Spots 9 and 10 lose their dirty images, so rows bound over spots 8 and 7 must drop the
		// images those spots showed.
		ContentValues noImage = new ContentValues();
		noImage.put("DirtyImage", "");
		new DBAdapter(RuntimeEnvironment.getApplication()).open().updateData("tbl_clean_city", noImage, "off_CleanPID in (9, 10)");
		ComplaintListActivity activity = open();

		// Binding spot 9 over 8 must clear the image, and tapping the empty image must open
		// nothing.
		View dirtyRow = rebind(dirtyList(activity), 8, 9);
		assertNull(((ImageView) dirtyRow.findViewById(R.id.ivbadimage)).getDrawable());
		dirtyRow.findViewById(R.id.ivbadimage).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.rlClean).performClick();
		// Spot 7's clean photo is by user 2, the logged-in user, so its row shows a verified time
		// even though no verify image is stored.
		assertEquals("03 Jan 2024 11:00 AM", ((TextView) rowOf(cleanList(activity), 7).findViewById(R.id.tvverifiedtimeview)).getText().toString());
		// Spot 10 has no clean-image row and no dirty image, so reusing spot 7's row must blank
		// the image and both times and reset the verify icon.
		View cleanRow = rebind(cleanList(activity), 7, 10);
		assertNull(((ImageView) cleanRow.findViewById(R.id.ivbadimage)).getDrawable());
		assertEquals("", ((TextView) cleanRow.findViewById(R.id.tvcleantimeview)).getText().toString());
		assertNotVerified(cleanRow);
		// Spot 11 was cleaned by another user and not verified, so its reused row must not keep
		// spot 7's verified state either.
		assertNotVerified(rebind(cleanList(activity), 7, 11));
	}

	private static void assertNotVerified(View row) {
		assertEquals("", ((TextView) row.findViewById(R.id.tvverifiedtimeview)).getText().toString());
		// getCreatedFromResId shows the icon was loaded from icon_verify, the unverified default.
		assertEquals(R.drawable.icon_verify, shadowOf(((ImageView) row.findViewById(R.id.ivverifiedPhotos)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void emptyTabsShowTheirMessages() {
		TestSupport.logInAsCleaner();
		ComplaintListActivity activity = open();
		// With no rows stored, each tab shows its empty message, and the Clean tab also hides its
		// list.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvnodirtypic).getVisibility());
		activity.findViewById(R.id.rlClean).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvnocleanpic).getVisibility());
		assertEquals(View.GONE, cleanList(activity).getVisibility());
	}

	@Test
	public void verifyPhotoOnADirtySpotFillsTheVerifyColumns() throws Exception {
		TestSupport.logInAsUser();
		storeSpot(7, "Bad");
		ComplaintListActivity activity = open();
		// The ordinary user's verify button on a dirty spot takes a photo straight into the verify
		// columns.
		rowOf(dirtyList(activity), 7).findViewById(R.id.ibverifiedPhoto).performClick();
		waitForCamera(activity);
		TestSupport.answerCamera(activity);
		TestSupport.waitUntil(() -> spot(7, "ImageStatus").equals("Good"));

		// The spot turns "Good" with a verify image and date, marked uploaded, with no clean
		// image, owned by user 2.
		assertFalse(cleanPhoto(7, "verify_image").isEmpty());
		assertFalse(cleanPhoto(7, "verify_date").isEmpty());
		assertEquals("1", cleanPhoto(7, "verified_uploaded"));
		assertEquals("", cleanPhoto(7, "clean_image"));
		assertEquals("2", cleanPhoto(7, "user_id"));
	}

	@Test
	public void verifyOnASpotAnotherUserCleanedTakesAPhotoIntoTheSameRow() throws Exception {
		TestSupport.logInAsUser();
		storeSpot(7, "Good");
		String clean = photo();
		storeCleanPhoto(7, "1", clean, "");
		ComplaintListActivity activity = open();
		activity.findViewById(R.id.rlClean).performClick();
		// Spot 7 was cleaned by user 1, so user 2's verify tap opens the camera instead of showing
		// the stored image.
		rowOf(cleanList(activity), 7).findViewById(R.id.ivverifiedPhotos).performClick();
		waitForCamera(activity);
		TestSupport.answerCamera(activity);
		TestSupport.waitUntil(() -> !cleanPhoto(7, "verify_image").isEmpty());

		// The existing row is updated in place: the clean photo survives and the count of 1 shows
		// no second row was added.
		assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
		assertEquals("1", cleanPhoto(7, "verified_uploaded"));
		assertEquals("1", cleanPhoto(7, "is_offline"));
		assertEquals(clean, cleanPhoto(7, "clean_image"));
		assertEquals("1", CleanCitySpots.value("cc_clean_image", "count(*)", "off_CleanPID = 7"));
	}

	@Test
	public void verifyOnACleanSpotShowsTheStoredImageOrAsksToCleanFirst() {
		TestSupport.logInAsUser();
		storeSpot(7, "Good");
		storeCleanPhoto(7, "2", photo(), "");
		storeSpot(8, "Good");
		storeCleanPhoto(8, "1", photo(), photo());
		storeSpot(9, "Good");
		ComplaintListActivity activity = open();
		activity.findViewById(R.id.rlClean).performClick();

		// Spot 7 was cleaned by the logged-in user, so its verify button explains that and opens
		// the clean image as the verified one.
		rowOf(cleanList(activity), 7).findViewById(R.id.ivverifiedPhotos).performClick();
		assertEquals("Clean image is verified copy of the dirty you uploaded.", ShadowToast.getTextOfLatestToast());
		assertOpened(activity, "Verified Image", 7);

		// Spot 8 already has a verify image, so the tap opens it without a toast.
		rowOf(cleanList(activity), 8).findViewById(R.id.ivverifiedPhotos).performClick();
		assertOpened(activity, "Verified Image", 8);

		// Spot 9 has no clean-image row, so the user is asked to clean it first and nothing opens.
		rowOf(cleanList(activity), 9).findViewById(R.id.ivverifiedPhotos).performClick();
		assertEquals("Please clean the dirty image first to verify it.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void tappingImagesOpensThemEnlargedOrSaysThereIsNone() {
		TestSupport.logInAsCleaner();
		storeSpot(7, "Bad");
		storeSpot(8, "Good");
		storeCleanPhoto(8, "1", photo(), "");
		storeSpot(9, "Good");
		storeCleanPhoto(9, "2", "", photo());
		storeSpot(10, "Good");
		// This value is a short file path, not Base64. The lists read an image value of more than
		// 100 characters as Base64, so this one is opened as a device file.
		storeCleanPhoto(10, "1", "/storage/Pictures/99MyCity/clean_10.jpg", "");
		ComplaintListActivity activity = open();

		// Taps on stored Base64 images open EnlargedCleanDirtyImageActivity with a title and the
		// spot id.
		rowOf(dirtyList(activity), 7).findViewById(R.id.ivbadimage).performClick();
		assertOpened(activity, "Dirty Image", 7);

		activity.findViewById(R.id.rlClean).performClick();
		rowOf(cleanList(activity), 8).findViewById(R.id.ivbadimage).performClick();
		assertOpened(activity, "Dirty Image", 8);
		rowOf(cleanList(activity), 8).findViewById(R.id.ibcleanPhotos).performClick();
		assertOpened(activity, "Clean Image", 8);

		// Spot 9 has only a verify image, so zooming its clean image finds nothing and shows a
		// toast.
		rowOf(cleanList(activity), 9).findViewById(R.id.ibcleanPhotos).performClick();
		assertEquals("There is no Clean image for Zoom", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A synced image is a file on the device: the gallery shows it.
		rowOf(cleanList(activity), 10).findViewById(R.id.ibcleanPhotos).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The stored path is handed to the gallery as a file: URI.
		assertEquals("file:///storage/Pictures/99MyCity/clean_10.jpg", view.getDataString());
	}

	@Test
	public void menuHidesAddForCleanersAndOpensTheScreensAsCoded() {
		TestSupport.logInAsCleaner();
		ComplaintListActivity activity = open();
		RoboMenu menu = new RoboMenu(activity);
		// Calling onCreateOptionsMenu on a RoboMenu lets the test read item visibility.
		// clickMenuItem still sends the click even to the hidden item.
		activity.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.action_add_new).isVisible());
		// The cleaner's click on the hidden add item starts nothing, and the activity only
		// finishes.
		shadowOf(activity).clickMenuItem(R.id.action_add_new);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());

		TestSupport.logInAsUser();
		activity = open();
		menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.action_add_new).isVisible());
		shadowOf(activity).clickMenuItem(R.id.action_add_new);
		assertEquals(PicSubmitNewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Adding a spot also sets the Clean City drawer to open group 3.
		assertEquals(3, ExpandableAdapterForNavigationDrawerCleanCity._groupPositionToOpen);
		assertTrue(activity.isFinishing());

		activity = open();
		shadowOf(activity).clickMenuItem(R.id.action_map);
		assertEquals(ComplaintListMap.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Opening the map from this menu records FROM_DRAWER as "NO".
		assertEquals("NO", CommonUtility.getGlobalString(activity, "FROM_DRAWER"));
		assertTrue(activity.isFinishing());

		activity = open();
		// Cancel only finishes the activity, and no other screen is started.
		shadowOf(activity).clickMenuItem(R.id.action_cancel);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachDownloadPageRefreshesTheDirtyTab() throws Exception {
		TestSupport.logInAsCleaner();
		for (int i = 0; i < 5; i++) {
			CleanCitySpots.postSpot();
		}
		// All spots held are clean: the Dirty tab shows its empty message.
		storeSpot(5, "Good");
		ComplaintListActivity activity = open();
		activity.findViewById(R.id.rlDirty).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvnodirtypic).getVisibility());
		// Without this the syncs would not report their end to the list, and the Dirty tab would
		// never refresh.
		CleanCitySpots.putOnTop(activity);

		// The download comes in two pages, each ending with a RESULT broadcast to this list.
		activity.sendBroadcast(new Intent(activity, SyncAllDirtyImagesInBackground.class));
		// This flag is set only after the last page, so the row count below is final.
		TestSupport.waitUntil(() -> CommonUtility.getGlobalString(activity, "ALL_DIRTY_DATA_EXECUTED_COMPLETELY").equals("YES"));
		assertEquals(4, CleanCitySpots.rows(dirtyList(activity)));
		assertEquals(View.VISIBLE, dirtyList(activity).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tvnodirtypic).getVisibility());
	}

	@Test
	public void uploadEndRefreshesTheCleanTab() throws Exception {
		TestSupport.logInAsCleaner();
		int id = CleanCitySpots.postSpot();
		// The spot exists on the server and is stored locally as "Bad", so the upload has a real
		// server id to attach the clean photo to.
		storeSpot(id, "Bad");
		ComplaintListActivity activity = open();
		CleanCitySpots.putOnTop(activity);
		rowOf(dirtyList(activity), id).findViewById(R.id.ibcleanPhoto).performClick();
		// A photo the size of a camera shot goes over the 200-character mark at which the upload
		// writes the image to a file.
		CleanCitySpots.answerCameraWithLargePhoto(activity);
		// is_offline turning "0" marks the upload's end, which also refreshes the Clean tab.
		TestSupport.waitUntil(() -> cleanPhoto(id, "is_offline").equals("0"));

		assertEquals(View.VISIBLE, activity.findViewById(R.id.llcleanscontainer).getVisibility());
		assertEquals(View.VISIBLE, cleanList(activity).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tvnocleanpic).getVisibility());
		assertEquals(1, CleanCitySpots.rows(cleanList(activity)));
	}

	@Test
	public void photoTakenOfflineStaysForLaterSync() throws Exception {
		TestSupport.logInAsCleaner();
		storeSpot(7, "Bad");
		ComplaintListActivity activity = open();
		// A null active network means no connection at all, not just a disconnected one.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		rowOf(dirtyList(activity), 7).findViewById(R.id.ibcleanPhoto).performClick();
		waitForCamera(activity);
		TestSupport.answerCamera(activity);
		TestSupport.waitUntil(() -> spot(7, "ImageStatus").equals("Good"));

		// With no network, the photo is saved with is_offline "1" and left for a later sync.
		assertEquals("1", cleanPhoto(7, "is_offline"));
	}

	@Test
	public void cancelledCameraOrVanishedSpotSavesNothing() throws Exception {
		TestSupport.logInAsCleaner();
		storeSpot(7, "Bad");
		ComplaintListActivity activity = open();
		rowOf(dirtyList(activity), 7).findViewById(R.id.ibcleanPhoto).performClick();
		waitForCamera(activity);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("User cancelled image capture", ShadowToast.getTextOfLatestToast());
		assertEquals("Bad", spot(7, "ImageStatus"));

		// The row is deleted while the list still shows it, so the next tap finds no spot behind
		// the row.
		new DBAdapter(activity).open().deleteData("tbl_clean_city", "off_CleanPID = 7");
		rowOf(dirtyList(activity), 7).findViewById(R.id.ibcleanPhoto).performClick();
		// With the spot gone, the tap refuses with a toast and asks for no camera.
		assertEquals("This image is unassigned to you. ", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// The refusal also refreshes the list, which is now empty, and no clean-image row was ever
		// written.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvnodirtypic).getVisibility());
		assertEquals("0", CleanCitySpots.value("cc_clean_image", "count(*)", ""));
	}
}
