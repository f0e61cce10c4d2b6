/*
 * Drives the dirty-spot report screen under Robolectric, from the dashboard's Clean City button
 * through the camera to the stored row and the map screen. setUp logs in as an ordinary user,
 * installs a media provider and turns the GPS provider on, so each test starts with GPS enabled
 * and changes only what it needs. reportDirtySpot plays a full report, and dirtyRows then reads
 * back what was saved in tbl_clean_city. Other tests cover GPS off, no fix, a network-only fix, an
 * unusable picture folder, the cleaner role and the clean-picture button.
 */
package com.daldalin.mycity.safecleancity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.daldalin.mycity.R;
import com.daldalin.mycity.TestSupport;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.dashboard.ProjectDashboardActivity;
import com.daldalin.mycity.database.DBAdapter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PicSubmitNewActivityTest {

	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	/**
	 * Shadow of the application's location manager, taken in setUp so each test can switch
	 * providers and set last known positions before the screen is built.
	 */
	private ShadowLocationManager locations;

	@Before
	public void setUp() {
		TestSupport.logInAsUser();
		TestSupport.installMediaProvider();
		Context app = RuntimeEnvironment.getApplication();
		locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** The dashboard's Clean City button opens this screen for a non-cleaner; the screen as it starts. */
	private PicSubmitNewActivity openFromDashboard() {
		Context app = RuntimeEnvironment.getApplication();
		// keep the dashboard's own first-run downloads out of this test
		CommonUtility.setGlobalString(app, "ALL_DIRTY_DATA_EXECUTED_COMPLETELY", "YES");
		CommonUtility.setGlobalString(app, "GCMKEYFORPUSHNOTIFICATION", "key");
		CommonUtility.setGlobalString(app, "MAX_CLEAN_ID", "0");
		ProjectDashboardActivity dashboard = Robolectric.buildActivity(ProjectDashboardActivity.class).setup().get();
		dashboard.findViewById(R.id.btnCleanCity).performClick();
		// The button starts the screen for a result, so the intent is taken from the for-result
		// queue; the screen is then built from that same intent so any extras the dashboard adds
		// reach it.
		Intent next = shadowOf(dashboard).getNextStartedActivityForResult().intent;
		assertEquals(PicSubmitNewActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(PicSubmitNewActivity.class, next).setup().get();
	}

	/**
	 * Builds a fix for the given provider with only latitude and longitude set, for use as that
	 * provider's last known location.
	 */
	private static Location location(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/** Clicks "Report Dirty Picture", answers the camera and waits for the screen to finish. */
	private void reportDirtySpot(PicSubmitNewActivity activity) throws Exception {
		activity.findViewById(R.id.btnreportdirtypic).performClick();
		// The camera answer needs a pending camera request, so waiting for it first keeps
		// answerCamera from running before the click has launched the camera.
		CleanCitySpots.waitForCamera(activity);
		TestSupport.answerCamera(activity);
		// The tests read the saved row only after the screen is finishing, so this wait marks the
		// point where the report is complete.
		TestSupport.waitUntil(activity::isFinishing);
	}

	/**
	 * Returns every row of tbl_clean_city as a column-to-string map; the tests read index 0,
	 * relying on each test starting with an empty table.
	 */
	private static ArrayList<HashMap<String, String>> dirtyRows() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		return db.getAllRecordsByQuery("Select * from tbl_clean_city");
	}

	@Test
	public void reportsDirtySpotAndOpensItOnTheMap() throws Exception {
		// Set before the screen is built, so the report uses 22.7196, 75.8577 as its GPS fix.
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 22.7196, 75.8577));
		PicSubmitNewActivity activity = openFromDashboard();

		reportDirtySpot(activity);

		ImageView preview = (ImageView) activity.findViewById(R.id.imgviewcaptured);
		assertNotNull(preview.getDrawable());
		// Coordinates come back as strings, so 22.7196 reads "22.7196"; off_CleanPID 1 is the
		// first offline id, and is_offline 1 marks a row not yet uploaded.
		HashMap<String, String> row = dirtyRows().get(0);
		assertEquals("1", row.get("off_CleanPID"));
		assertEquals("Bad", row.get("ImageStatus"));
		assertEquals("22.7196", row.get("Latitude"));
		assertEquals("75.8577", row.get("Longitude"));
		assertEquals("2", row.get("UserID"));
		assertEquals("1", row.get("is_offline"));
		// DirtyImage holds the photo as Base64; decoding it to a non-null bitmap proves real image
		// bytes were saved, not just any text.
		byte[] png = Base64.decode(row.get("DirtyImage"), Base64.DEFAULT);
		assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
		assertEquals("Dirty Image Saved", ShadowToast.getTextOfLatestToast());
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(ComplaintListMap.class.getName(), map.getComponent().getClassName());
		// The map screen gets the new row's offline id, 1; the default 0 in getIntExtra makes a
		// missing extra fail this check.
		assertEquals(1, map.getIntExtra("IDFORDIRTY", 0));
	}

	@Test
	public void withGpsOffTheSettingsDialogShowsInsteadOfTheCamera() {
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		PicSubmitNewActivity activity = Robolectric.buildActivity(PicSubmitNewActivity.class).setup().get();

		activity.findViewById(R.id.btnreportdirtypic).performClick();

		// Nothing may be queued for a result: with GPS off the click shows the dialog instead of
		// the camera.
		assertNull(shadowOf(activity).peekNextStartedActivityForResult());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS Settings", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog's button click is delivered through a message on the main looper, so the
		// looper is idled before looking for the settings intent.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void withoutAFixTheSpotIsSavedAtZeroWithAToast() throws Exception {
		// With neither provider holding a last known position there is no fix; the row is still
		// saved, with 0.0 for both coordinates, and a toast says so.
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		PicSubmitNewActivity activity = Robolectric.buildActivity(PicSubmitNewActivity.class).setup().get();

		reportDirtySpot(activity);

		assertTrue(ShadowToast.showedToast("GPS cordinates not fetched"));
		HashMap<String, String> row = dirtyRows().get(0);
		assertEquals("0.0", row.get("Latitude"));
		assertEquals("0.0", row.get("Longitude"));
	}

	@Test
	public void withoutAGpsFixTheNetworkPositionIsTaken() throws Exception {
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		// The network provider's last position is used when GPS has none, so the row gets 23.2599,
		// 77.4126.
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 23.2599, 77.4126));
		PicSubmitNewActivity activity = Robolectric.buildActivity(PicSubmitNewActivity.class).setup().get();

		reportDirtySpot(activity);

		HashMap<String, String> row = dirtyRows().get(0);
		assertEquals("23.2599", row.get("Latitude"));
		assertEquals("77.4126", row.get("Longitude"));
	}

	@Test
	public void withoutAPicturesFolderTheCameraDoesNotOpen() throws Exception {
		// Called before the public Pictures directory is read, so the link below is made inside
		// that directory as this call leaves it.
		CleanCitySpots.useShortPicturesPath(storage);
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// A link to nowhere: the app's picture folder neither exists nor can be made.
		Files.createSymbolicLink(new File(pictures, "99MyCity").toPath(), Paths.get("missing"));
		PicSubmitNewActivity activity = Robolectric.buildActivity(PicSubmitNewActivity.class).setup().get();

		activity.findViewById(R.id.btnreportdirtypic).performClick();

		assertEquals("Sorry! Failed to capture image", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).peekNextStartedActivityForResult());
	}

	@Test
	public void aCleanerCannotReportADirtySpot() {
		TestSupport.logInAsCleaner();
		PicSubmitNewActivity activity = Robolectric.buildActivity(PicSubmitNewActivity.class).setup().get();

		// Gone rather than disabled: the button takes no space and cannot be clicked.
		assertEquals(View.GONE, activity.findViewById(R.id.btnreportdirtypic).getVisibility());
	}

	@Test
	public void submitCleanPicOpensTheDirtyList() {
		PicSubmitNewActivity activity = Robolectric.buildActivity(PicSubmitNewActivity.class).setup().get();

		activity.findViewById(R.id.btnsubmitcleanpic).performClick();

		// Submitting a clean picture starts the dirty list and finishes this screen in the same
		// click.
		assertEquals(DirtyListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
