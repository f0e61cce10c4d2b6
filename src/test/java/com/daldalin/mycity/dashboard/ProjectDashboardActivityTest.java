/*
 * Tests the dashboard's start-up work on resume against the local server. That work fetches
 * MAX_CLEAN_ID, registers for push and stores the key, sends the dirty-image download broadcast,
 * and asks for an upgrade when a different version was pushed. Start-up runs only for values that
 * are still empty, so storeStartUpDone fills them to test the skip path. Refused or offline
 * answers must leave them empty so the next resume tries again. The tests also check that the
 * clean-city button opens the screen for the user's role.
 */
package com.daldalin.mycity.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.daldalin.mycity.GCMIntentService;
import com.daldalin.mycity.R;
import com.daldalin.mycity.SlidingDrawerAdapter.ExpandableAdapterForNavigationDrawerCleanCity;
import com.daldalin.mycity.TestSupport;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.safecleancity.ComplaintListActivity;
import com.daldalin.mycity.safecleancity.PicSubmitNewActivity;
import com.daldalin.mycity.syncing.SyncAllDirtyImagesInBackground;
import com.google.android.gcm.GCMRegistrar;
import com.sun.net.httpserver.HttpServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProjectDashboardActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		// Every test starts with the cleaner logged in; tests change USER_ROLE or AUTHCODE
		// afterwards where they need to.
		TestSupport.logInAsCleaner();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer(server);
	}

	private String stored(String key) {
		return CommonUtility.getGlobalString(app, key);
	}

	private void store(String key, String value) {
		CommonUtility.setGlobalString(app, key, value);
	}

	/** Values a dashboard that has done its start-up work holds. */
	private void storeStartUpDone() {
		// With all three set, the dashboard neither asks the server, registers, nor starts the
		// download.
		store("MAX_CLEAN_ID", "7");
		store("GCMKEYFORPUSHNOTIFICATION", "stored-key");
		store("ALL_DIRTY_DATA_EXECUTED_COMPLETELY", "YES");
	}

	@Test
	public void resumeDoesTheStartUpWork() {
		// A stored pushed version of 2.0 makes the dashboard show the upgrade dialog on resume.
		store("VERSION_CHANGED_1", "2.0");
		ProjectDashboardActivity activity = Robolectric.buildActivity(ProjectDashboardActivity.class).setup().get();

		// Both values are fetched in the background; MAX_CLEAN_ID ends as 0 and the key as the
		// registration id.
		TestSupport.waitUntil(() -> stored("MAX_CLEAN_ID").equals("0") && !stored("GCMKEYFORPUSHNOTIFICATION").equals(""));
		String registrationId = GCMRegistrar.getRegistrationId(app);
		assertEquals(registrationId, stored("GCMKEYFORPUSHNOTIFICATION"));
		// the registration intent reaches GCMIntentService, which sends the id to the server once more
		Intent registration = shadowOf(app).getNextStartedService();
		// handleIntent runs the service's work on the test thread, so it has been handed the
		// intent by the time this returns.
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
		TestSupport.finishBackgroundWork();
		// Sending the same id again leaves the stored key unchanged.
		assertEquals(registrationId, stored("GCMKEYFORPUSHNOTIFICATION"));

		// The first broadcast the dashboard sends is the dirty-image download.
		Intent download = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(SyncAllDirtyImagesInBackground.class.getName(), download.getComponent().getClassName());
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(upgrade.isShowing());
		upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvimcDashboard).getVisibility());
	}

	@Test
	public void cleanCityOpensTheScreenOfTheRole() {
		storeStartUpDone();
		ProjectDashboardActivity activity = Robolectric.buildActivity(ProjectDashboardActivity.class).setup().get();

		activity.findViewById(R.id.btnCleanCity).performClick();
		assertEquals(ComplaintListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The Cleaner opens the complaint list with drawer group 2 to open; a User gets the submit
		// screen and group 3.
		assertEquals(2, ExpandableAdapterForNavigationDrawerCleanCity._groupPositionToOpen);

		// The role is read on each click, so changing it needs no new activity.
		store("USER_ROLE", "User");
		activity.findViewById(R.id.btnCleanCity).performClick();
		assertEquals(PicSubmitNewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(3, ExpandableAdapterForNavigationDrawerCleanCity._groupPositionToOpen);
	}

	@Test
	public void storedValuesSkipTheStartUpWork() {
		storeStartUpDone();
		store("VERSION_CHANGED_1", "1.0");
		store("USER_ROLE", "User");
		ProjectDashboardActivity activity = Robolectric.buildActivity(ProjectDashboardActivity.class).setup().get();
		// Any background work is drained first, so it would show up before the checks that none
		// happened.
		TestSupport.finishBackgroundWork();

		assertEquals("7", stored("MAX_CLEAN_ID"));
		assertEquals("stored-key", stored("GCMKEYFORPUSHNOTIFICATION"));
		// No started service means no registration, and no broadcast means no download.
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.GONE, activity.findViewById(R.id.tvimcDashboard).getVisibility());
	}

	@Test
	public void refusedAnswersLeaveTheValuesEmptyUntilTheNextResume() {
		// The server refuses this auth code, so both answers leave the values empty.
		store("AUTHCODE", "wrong-token");
		ActivityController<ProjectDashboardActivity> controller = Robolectric.buildActivity(ProjectDashboardActivity.class).setup();
		TestSupport.finishBackgroundWork();
		assertEquals("", stored("MAX_CLEAN_ID"));
		assertEquals("", stored("GCMKEYFORPUSHNOTIFICATION"));

		TestSupport.logInAsCleaner();
		// After logging in again, pausing and resuming repeats the start-up work, which now
		// succeeds.
		controller.pause().resume();
		TestSupport.waitUntil(() -> stored("MAX_CLEAN_ID").equals("0") && !stored("GCMKEYFORPUSHNOTIFICATION").equals(""));
	}

	@Test
	public void offlineRegistrationKeepsNoKey() {
		// With no active network and the server stopped, nothing reaches the server, so both
		// values stay empty.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		server.stop(0);
		Robolectric.buildActivity(ProjectDashboardActivity.class).setup();
		TestSupport.finishBackgroundWork();
		assertEquals("", stored("GCMKEYFORPUSHNOTIFICATION"));
		assertEquals("", stored("MAX_CLEAN_ID"));
	}
}
