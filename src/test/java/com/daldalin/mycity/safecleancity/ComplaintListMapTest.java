/*
 * Robolectric tests for the ComplaintListMap screen. Each test seeds tbl_clean_city rows through
 * CleanCitySpots and DBAdapter, builds the activity, and then checks the map markers, the photo
 * panel a marker tap opens, the intents the panel's images start, and the Clean City drawer. setUp
 * signs in as an ordinary user and resets the drawer adapter's static position before every test.
 * tearDown stops an HTTP server only when the upload test has started one.
 */
package com.daldalin.mycity.safecleancity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldalin.mycity.R;
import com.daldalin.mycity.SlidingDrawerAdapter.ExpandableAdapterForNavigationDrawerCleanCity;
import com.daldalin.mycity.TestSupport;
import com.daldalin.mycity.dashboard.ProjectDashboardActivity;
import com.daldalin.mycity.database.DBAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComplaintListMapTest {

	/**
	 * Only the upload test assigns this; in every other test it stays null, which is why tearDown
	 * checks it.
	 */
	private HttpServer server;

	@Before
	public void setUp() {
		TestSupport.logInAsUser();
		// _groupPositionToOpen is static and some drawer clicks rewrite it (Add Dirty sets 3).
		// Resetting it keeps row 1, "Map", as the marked row that
		// drawerOpensEachScreenAndMarksTheCurrentOne expects.
		ExpandableAdapterForNavigationDrawerCleanCity._groupPositionToOpen = 1;
	}

	@After
	public void tearDown() {
		if (server != null)
			TestSupport.stopServer(server);
	}

	/** A JPEG of the given size, Base64 as the app keeps it. */
	private static String photo(int width, int height) {
		// A solid green bitmap compressed to JPEG at quality 90. The caller's width and height let
		// each image slot be identified later by the width of the bitmap it shows.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GREEN);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	private static final String TITLE = "Garbage pile behind vegetable market";

	/** A downloaded spot at the given place (latitude "" for none), titled TITLE. */
	private static void storeSpot(int id, String status, String latitude) {
		// CleanCitySpots writes the row first, and this update then overwrites its title and
		// coordinates, so the row must already exist for the off_CleanPID match to hit anything.
		CleanCitySpots.storeSpot(id, status);
		ContentValues place = new ContentValues();
		place.put("ImageTitle", TITLE);
		place.put("Latitude", latitude);
		// Longitude is blanked together with latitude, so a "no location" spot has both
		// coordinates empty rather than just one.
		place.put("Longitude", latitude.isEmpty() ? "" : "75.86");
		new DBAdapter(RuntimeEnvironment.getApplication()).open().updateData("tbl_clean_city", place, "off_CleanPID = " + id);
	}

	private static ComplaintListMap openMap() {
		return Robolectric.buildActivity(ComplaintListMap.class).setup().get();
	}

	private static GoogleMap map(ComplaintListMap activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static int icon(Marker marker) {
		// Markers are told apart by the drawable resource id of their icon, so the assertions
		// compare R.drawable ids.
		return marker.getIcon().getResourceId();
	}

	private static Bitmap shown(View view) {
		// Assumes the ImageView holds a BitmapDrawable; a view showing a resource placeholder is
		// checked through its shadow instead, as in the not-yet-cleaned test.
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
	}

	@Test
	public void showsEachSpotAndOpensItsImages() {
		// Three spots cover the three icons: spot 1 is Bad with no photo (red_dirty), spot 2 has
		// only a clean photo (green_clean), and spot 3 has clean and verified photos
		// (verified_icon). The markers appear in the order the spots were stored.
		storeSpot(1, "Bad", "22.71");
		storeSpot(2, "Good", "22.72");
		CleanCitySpots.storeCleanPhoto(2, "1", photo(200, 100), "");
		storeSpot(3, "Good", "22.73");
		CleanCitySpots.storeCleanPhoto(3, "1", photo(200, 100), photo(100, 200));
		ComplaintListMap activity = openMap();

		List<Marker> markers = map(activity).getMarkers();
		assertEquals(3, markers.size());
		assertEquals(R.drawable.red_dirty, icon(markers.get(0)));
		assertEquals(22.71, markers.get(0).getPosition().latitude, 0.0);
		assertEquals(TITLE, markers.get(0).getTitle());
		assertEquals(R.drawable.green_clean, icon(markers.get(1)));
		assertEquals(R.drawable.verified_icon, icon(markers.get(2)));

		map(activity).tapMarker(markers.get(2));
		View panel = activity.findViewById(R.id.llbelowcontainer);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The three slots show different widths: 400 for the dirty photo from storeSpot, 200 for
		// the 200x100 clean photo, and 100 for the 100x200 verified one. A mix-up between slots
		// would therefore fail here.
		assertEquals(400, shown(activity.findViewById(R.id.ivbadimage)).getWidth());
		assertEquals(200, shown(activity.findViewById(R.id.ibcleanPhotos)).getWidth());
		assertEquals(100, shown(activity.findViewById(R.id.ibverifiedPhotos)).getWidth());

		activity.findViewById(R.id.ibverifiedPhotos).performClick();
		Intent enlarge = shadowOf(activity).getNextStartedActivity();
		assertEquals(EnlargedCleanDirtyImageActivity.class.getName(), enlarge.getComponent().getClassName());
		// The enlarged screen is built from the exact intent the click produced, so its title and
		// 100-wide bitmap come from that intent's extras.
		EnlargedCleanDirtyImageActivity enlarged = Robolectric.buildActivity(EnlargedCleanDirtyImageActivity.class, enlarge).setup().get();
		assertEquals("Verified Image", enlarged.getSupportActionBar().getTitle());
		assertEquals(100, shown(enlarged.findViewById(R.id.ivscaledimage)).getWidth());

		activity.findViewById(R.id.ibcancel).performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void withNoSpotsItSaysSo() {
		ComplaintListMap activity = openMap();

		assertEquals("No data found.", ShadowToast.getTextOfLatestToast());
		// Even with no rows, the map still places one marker, with the launcher icon.
		assertEquals(R.drawable.ic_launcher, icon(map(activity).getMarkers().get(0)));
	}

	@Test
	public void aSpotWithoutLocationIsPutOnTheCity() {
		storeSpot(1, "Bad", "");

		Marker marker = map(openMap()).getMarkers().get(0);

		assertEquals(R.drawable.red_dirty, icon(marker));
		// A spot with empty coordinates is placed at the fixed latitude 22.7253 but keeps its own
		// icon and title.
		assertEquals(22.7253, marker.getPosition().latitude, 0.0);
		assertEquals(TITLE, marker.getTitle());
	}

	@Test
	public void aSpotNotYetCleanedShowsThePlaceholderAndHasNoCleanImage() {
		storeSpot(1, "Bad", "22.71");
		ComplaintListMap activity = openMap();

		map(activity).tapMarker(map(activity).getMarkers().get(0));
		activity.findViewById(R.id.ibcleanPhotos).performClick();

		// With no clean photo, the slot keeps the swachh_abhiyan resource. Clicking it only shows
		// a toast and starts no activity.
		assertEquals(R.drawable.swachh_abhiyan, shadowOf(((ImageView) activity.findViewById(R.id.ibcleanPhotos)).getDrawable()).getCreatedFromResId());
		assertEquals("No Image Listed Here.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void whenTheReporterCleanedItTheVerifiedSlotShowsTheCleanImage() {
		storeSpot(1, "Good", "22.71");
		// With this second argument and an empty verified photo, the verified slot falls back to
		// the 200-wide clean photo, both on the panel and on the enlarged screen.
		CleanCitySpots.storeCleanPhoto(1, "2", photo(200, 100), "");
		ComplaintListMap activity = openMap();

		map(activity).tapMarker(map(activity).getMarkers().get(0));
		assertEquals(200, shown(activity.findViewById(R.id.ibverifiedPhotos)).getWidth());
		activity.findViewById(R.id.ibverifiedPhotos).performClick();

		Intent enlarge = shadowOf(activity).getNextStartedActivity();
		EnlargedCleanDirtyImageActivity enlarged = Robolectric.buildActivity(EnlargedCleanDirtyImageActivity.class, enlarge).setup().get();
		assertEquals(200, shown(enlarged.findViewById(R.id.ivscaledimage)).getWidth());
	}

	@Test
	public void anUploadedImageOpensFromItsFile() {
		storeSpot(1, "Bad", "22.71");
		ContentValues file = new ContentValues();
		file.put("DirtyImage", "/sdcard/Pictures/99MyCity/dirty_1.jpg");
		new DBAdapter(RuntimeEnvironment.getApplication()).open().updateData("tbl_clean_city", file, "off_CleanPID = 1");
		ComplaintListMap activity = openMap();

		map(activity).tapMarker(map(activity).getMarkers().get(0));
		activity.findViewById(R.id.ivbadimage).performClick();

		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file:///sdcard/Pictures/99MyCity/dirty_1.jpg", view.getDataString());
	}

	@Test
	public void openedForANewReportItStartsTheUpload() throws Exception {
		server = TestSupport.startServer();
		ContentValues row = new ContentValues();
		// The row has an offline id and a photo but no CleanPID. The wait below ends only after
		// the upload that the IDFORDIRTY extra triggers has written CleanPID "1" back.
		row.put("off_CleanPID", 1);
		row.put("DirtyImage", CleanCitySpots.photo());
		row.put("is_offline", "1");
		new DBAdapter(RuntimeEnvironment.getApplication()).open().insertData("tbl_clean_city", row);

		Robolectric.buildActivity(ComplaintListMap.class, new Intent().putExtra("IDFORDIRTY", 1)).setup();

		TestSupport.waitUntil(() -> CleanCitySpots.value("tbl_clean_city", "CleanPID", "off_CleanPID = 1").equals("1"));
	}

	// --- the Clean City drawer

	private static View drawerRow(ComplaintListMap activity, int position) {
		return CleanCitySpots.row((ExpandableListView) activity.findViewById(R.id.left_drawer), position);
	}

	/** Clicks the drawer row on a fresh map screen; the screen it starts (null for none). */
	private static String openFromDrawer(int position) {
		// Each call builds a fresh map screen, so getNextStartedActivity sees only the intent from
		// this one click.
		ComplaintListMap activity = openMap();
		drawerRow(activity, position).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void drawerOpensEachScreenAndMarksTheCurrentOne() {
		ComplaintListMap activity = openMap();
		String[] titles = { "Home", "Map", "All Images", "Add Dirty", "Add Clean" };
		for (int i = 0; i < titles.length; i++) {
			View row = drawerRow(activity, i);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.tvlistdrawer)).getText().toString());
			// Only the row at position 1 ("Map") shows its llselected marker, which matches the
			// position set in setUp.
			assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.llselected).getVisibility());
		}

		assertEquals(ProjectDashboardActivity.class.getName(), openFromDrawer(0));
		// Tapping "Map" while already on the map starts nothing.
		assertNull(openFromDrawer(1));
		assertEquals(ComplaintListActivity.class.getName(), openFromDrawer(2));
		assertEquals(PicSubmitNewActivity.class.getName(), openFromDrawer(3));
		// The Add Dirty click also stores 3 in the static position, so the next screen's drawer
		// marks that row.
		assertEquals(3, ExpandableAdapterForNavigationDrawerCleanCity._groupPositionToOpen);
		assertEquals(DirtyListActivity.class.getName(), openFromDrawer(4));
	}

	@Test
	public void aCleanersDrawerHasNoAddDirty() {
		TestSupport.logInAsCleaner();
		ComplaintListMap activity = openMap();

		ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);
		// For a cleaner the drawer has four groups. "Add Clean" moves up to position 3 and still
		// opens DirtyListActivity.
		assertEquals(4, drawer.getExpandableListAdapter().getGroupCount());
		assertEquals("Add Clean", ((TextView) drawerRow(activity, 3).findViewById(R.id.tvlistdrawer)).getText().toString());
		assertEquals(DirtyListActivity.class.getName(), openFromDrawer(3));
	}
}
