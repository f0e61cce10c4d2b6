/*
 * Robolectric tests that start GCMIntentService with a registration intent, or with a RECEIVE
 * intent carrying one extra, and then check what the service leaves behind. They look at settings
 * read through CommonUtility, rows in tbl_clean_city and cc_clean_image, toasts, dialogs, started
 * activities and notifications. Each test starts the local CityWebService server in setUp, and
 * tearDown stops it once background work settles. Local rows are seeded directly through
 * DBAdapter, while server-side spots and clean photos are created over HTTP so the service has
 * real records to fetch.
 */
package com.daldalin.mycity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.daldalin.mycity.safecleancity.CleanCitySpots.value;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.dashboard.ProjectDashboardActivity;
import com.daldalin.mycity.database.DBAdapter;
import com.daldalin.mycity.safecleancity.CleanCitySpots;
import com.daldalin.mycity.safecleancity.ComplaintListActivity;
import com.daldalin.mycity.safecleancity.DirtyListActivity;
import com.google.android.gcm.GCMRegistrar;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Push messages handed to GCMIntentService as the GCM stand-in hands them on. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private HttpServer server;
	private Application app;

	/**
	 * JUnit creates this folder before each test and deletes it afterwards, so each test gets an
	 * empty Pictures directory.
	 */
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// a device's short Pictures path: the lists tell a file path from Base64 by its length
		CleanCitySpots.useShortPicturesPath(storage);
		server = TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer(server);
	}

	// --- jobs

	@Test
	public void registrationIdIsStoredAndSentToTheServer() throws Exception {
		TestSupport.logInAsUser();
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, register()).create().startCommand(0, 1).get();
		// the main looper is not run here, so the server's answer cannot be taken in yet
		while (!shadowOf(service).isStoppedBySelf()) {
			Thread.sleep(20);
		}
		// This holds only because nothing has idled the main looper since startCommand; calling
		// run here would let the reply through first.
		assertEquals("cleared while the server is asked", "", setting("GCMKEYFORPUSHNOTIFICATION"));
		String id = GCMRegistrar.getRegistrationId(app);
		// waitUntil idles the main looper, which applies the reply and stores the id that
		// GCMRegistrar holds for the app.
		TestSupport.waitUntil(() -> id.equals(setting("GCMKEYFORPUSHNOTIFICATION")));
	}

	@Test
	public void resetAllTurnsCleanSpotsDirtyAgain() {
		TestSupport.logInAsCleaner();
		addSpot(1, 11, "Good");
		addSpot(2, 12, "Bad");
		addCleanPhoto(1, 11, 1, 0);
		addCleanPhoto(2, 12, 0, 1);
		// A nonzero MAX_CLEAN_ID is set so the test can see RESET_ALL clear it.
		CommonUtility.setGlobalString(app, "MAX_CLEAN_ID", "7");
		ComplaintListActivity list = openOnTop(ComplaintListActivity.class);

		// With ComplaintListActivity on top, the reset also reloads that list and shows a toast.
		// Spot 11, seeded Good, ends up Bad like spot 12.
		push("RESET_ALL", "1");

		TestSupport.waitUntil(() -> "All Image Reset.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, count("tbl_clean_city", "ImageStatus = 'Bad'"));
		// The expected 2 is the off id of the photo seeded with is_offline 1, not of the one
		// seeded as synced.
		assertEquals("the offline clean photo stays", "2", value("cc_clean_image", "off_clean_img_pid", ""));
		assertEquals("", setting("MAX_CLEAN_ID"));
		assertEquals(2, ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void newVersionMakesTheDashboardAskForTheUpgrade() {
		TestSupport.logInAsUser();
		push("VERSION_CHANGED", "2.0");
		// The push only stores the version; the dashboard acts on it when it is next created
		// below.
		assertEquals("2.0", setting("VERSION_CHANGED_1"));

		Robolectric.buildActivity(ProjectDashboardActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please upgrade the app", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Dialog button clicks reach their listener through the main looper, so it is idled before
		// the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("id=com.daldalin.mycity"));
	}

	@Test
	public void assignedSpotIsFetchedWithItsImage() throws Exception {
		TestSupport.logInAsCleaner();
		// postSpot creates the spot on the server, so the service has a real record and image to
		// download for this id.
		int spotId = CleanCitySpots.postSpot();
		ComplaintListActivity list = openOnTop(ComplaintListActivity.class);

		push("ASSIGNED_IMAGE", String.valueOf(spotId));

		ListView shown = (ListView) list.findViewById(android.R.id.list);
		// The adapter can still be null before the list's first load, so it is checked before its
		// count.
		TestSupport.waitUntil(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 1);
		assertEquals("New Dirty Image Assigned.", ShadowToast.getTextOfLatestToast());
		String path = value("tbl_clean_city", "DirtyImage", "CleanPID = " + spotId);
		// The downloaded image is saved under 99MyCity and named after the spot id, so spot 5
		// would become dirty_5.jpg.
		assertTrue(path, path.endsWith("/99MyCity/dirty_" + spotId + ".jpg"));
		assertTrue(new File(path).length() > 0);
	}

	@Test
	public void cleanPhotoFromTheCleanerIsStoredWithItsImage() throws Exception {
		TestSupport.logInAsUser();
		int spotId = CleanCitySpots.postSpot();
		int cleanId = postCleanPhoto(spotId);
		// The spot is also held locally as off id 3 and marked Bad, so the clean photo has a local
		// spot to attach to and turn Good.
		addSpot(3, spotId, "Bad");
		// With MAX_CLEAN_ID at 40, the stored photo must be numbered 41.
		CommonUtility.setGlobalString(app, "MAX_CLEAN_ID", "40");

		push("CLEANER_CLEAN_DIRTY_IMAGE", String.valueOf(cleanId));

		String where = "clean_img_pid = " + cleanId;
		// The row is polled because the photo is downloaded in the background.
		TestSupport.waitUntil(() -> value("cc_clean_image", "clean_image", where).endsWith("/99MyCity/clean_" + cleanId + ".jpg"));
		assertTrue(new File(value("cc_clean_image", "clean_image", where)).length() > 0);
		assertEquals("numbered above the server's highest id", "41", value("cc_clean_image", "off_clean_img_pid", where));
		assertEquals("3", value("cc_clean_image", "off_CleanPID", where));
		assertEquals("Good", value("tbl_clean_city", "ImageStatus", "off_CleanPID = 3"));
	}

	@Test
	public void roleChangeOpensTheDashboardAndNotifies() {
		TestSupport.logInAsUser();
		push("USER_ROLE", "Cleaner");

		assertEquals("Cleaner", setting("USER_ROLE"));
		// The service starts the dashboard from its own context, so it appears among the
		// application's started activities rather than any activity's.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ProjectDashboardActivity.class.getName(), started.getComponent().getClassName());
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals("User Role Changed", posted.get(0).tickerText.toString());
	}

	@Test
	public void unassignedSpotIsRemovedWithItsSyncedCleanPhotos() {
		TestSupport.logInAsCleaner();
		addSpot(1, 21, "Bad");
		addSpot(2, 22, "Bad");
		// Both clean photos point at spot 21, one seeded as synced (is_offline 0) and one as
		// offline (is_offline 1), so the unassign shows which kind it keeps.
		addCleanPhoto(1, 21, 1, 0);
		addCleanPhoto(2, 21, 0, 1);
		DirtyListActivity list = openOnTop(DirtyListActivity.class);

		push("UNASSIGNED_IMAGE", "21");

		assertEquals(0, count("tbl_clean_city", "CleanPID = 21"));
		assertEquals("the offline clean photo stays", "2", value("cc_clean_image", "off_clean_img_pid", ""));
		// Spot 22 is untouched, so the reloaded list drops to one row.
		TestSupport.waitUntil(() -> ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount() == 1);
		assertEquals("Image Unassigned.", ShadowToast.getTextOfLatestToast());
	}

	// --- rules the jobs rest on

	@Test
	public void registrationNotConfirmedLeavesNoKey() {
		// refused by the server: a wrong auth code
		CommonUtility.setGlobalString(app, "USER_ID", "2");
		CommonUtility.setGlobalString(app, "AUTHCODE", "wrong");
		run(register());
		// run returns once the service stops; this also waits for any AsyncTask it started and
		// applies that task's results.
		TestSupport.finishBackgroundWork();
		assertEquals("", setting("GCMKEYFORPUSHNOTIFICATION"));

		// offline: nothing is sent
		TestSupport.logInAsUser();
		// The valid user was logged in just before, so only the missing network can leave the key
		// empty.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		run(register());
		TestSupport.finishBackgroundWork();
		assertEquals("", setting("GCMKEYFORPUSHNOTIFICATION"));
	}

	@Test
	public void sameVersionAsInstalledAsksNothing() {
		push("VERSION_CHANGED", "1.0");
		Robolectric.buildActivity(ProjectDashboardActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void assignedSpotAlreadyHeldIsNotFetchedAgain() throws Exception {
		TestSupport.logInAsCleaner();
		int heldId = CleanCitySpots.postSpot();
		// Off id 5 already holds this server id, so the push must not insert a second row and the
		// count stays 1.
		addSpot(5, heldId, "Bad");

		push("ASSIGNED_IMAGE", String.valueOf(heldId));

		// Any background fetch the push might start is drained before counting.
		TestSupport.finishBackgroundWork();
		assertEquals(1, count("tbl_clean_city", "CleanPID = " + heldId));
	}

	@Test
	public void cleanPhotoForASpotWithOneIsUpdatedInPlace() throws Exception {
		TestSupport.logInAsUser();
		int spotId = CleanCitySpots.postSpot();
		int cleanId = postCleanPhoto(spotId);
		addSpot(3, spotId, "Bad");
		// An existing clean photo row for the same spot, with off id 9 and already marked
		// uploaded, is what the push should overwrite rather than add to.
		ContentValues old = new ContentValues();
		old.put("off_clean_img_pid", 9);
		old.put("dirty_id", spotId);
		old.put("clean_image", "old");
		old.put("clean_uploaded", 1);
		db().insertData("cc_clean_image", old);

		push("CLEANER_CLEAN_DIRTY_IMAGE", String.valueOf(cleanId));

		TestSupport.finishBackgroundWork();
		// Still one row, now holding the fetched image path instead of "old", with clean_uploaded
		// reset to 0.
		assertEquals(1, count("cc_clean_image", ""));
		assertNotEquals("old", value("cc_clean_image", "clean_image", "off_clean_img_pid = 9"));
		assertEquals("0", value("cc_clean_image", "clean_uploaded", "off_clean_img_pid = 9"));
	}

	// --- helpers

	/** The registration the GCM stand-in starts when the app registers. */
	private Intent register() {
		// GCMRegistrar starts the registration service. The shadow only records that intent, so it
		// can be handed to GCMIntentService here.
		GCMRegistrar.register(app, "YOUR_GCM_SENDER_ID");
		return shadowOf(app).getNextStartedService();
	}

	/** A received message with one extra, handled as the GCM stand-in hands it on. */
	private void push(String key, String value) {
		// The RECEIVE action carries the message. The extra's key names the job and its value is
		// the argument, for example ASSIGNED_IMAGE with a spot id.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra(key, value);
		run(intent);
	}

	/** Starts the service with the intent and waits until its worker thread has handled it. */
	private GCMIntentService run(Intent intent) {
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
		// waitUntil idles the main looper while it polls, so results posted back from the
		// service's worker thread are applied before run returns.
		TestSupport.waitUntil(() -> shadowOf(service).isStoppedBySelf());
		return service;
	}

	/** Opens the screen and has the activity manager report it as the top of the running task. */
	private <T extends Activity> T openOnTop(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		CleanCitySpots.putOnTop(activity);
		return activity;
	}

	private DBAdapter db() {
		return new DBAdapter(app).open();
	}

	private void addSpot(int offId, int cleanPid, String status) {
		ContentValues row = new ContentValues();
		row.put("off_CleanPID", offId);
		row.put("CleanPID", cleanPid);
		row.put("ImageStatus", status);
		db().insertData("tbl_clean_city", row);
	}

	private void addCleanPhoto(int offId, int dirtyId, int cleanPid, int offline) {
		ContentValues row = new ContentValues();
		row.put("off_clean_img_pid", offId);
		row.put("clean_img_pid", cleanPid);
		row.put("dirty_id", dirtyId);
		row.put("is_offline", offline);
		db().insertData("cc_clean_image", row);
	}

	private int count(String table, String where) {
		return db().getRecordCount(table, "*", where);
	}

	private String setting(String key) {
		return CommonUtility.getGlobalString(app, key);
	}

	/** The seed's cleaner's clean photo of the spot; its clean_img_pid. */
	private int postCleanPhoto(int spotId) throws Exception {
		return post("addcleanimage", "userid", "1", "authcode", "cleaner-token-0001", "dirty_id", String.valueOf(spotId),
				"clean_image", CleanCitySpots.photo(), "create_date", "2015-06-02 10:00:00", "update_date", "2015-06-02 10:00:00")
				.getInt("clean_img_pid");
	}

	private static JSONObject post(String action, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		// Fields come as name, value pairs, and only the values are URL-encoded; a, b, c, d
		// becomes a=b&c=d.
		for (int i = 0; i < fields.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + TestSupport.PORT + "/" + action).openConnection();
		// With output enabled, HttpURLConnection sends the form as a POST body.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
			// The \\A delimiter makes next() return the whole reply, which is parsed as one JSON
			// object.
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}
}
