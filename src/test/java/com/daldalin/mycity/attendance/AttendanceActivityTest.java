/*
 * Drives the attendance sheet from the dashboard. The test logs in the cleaner, marks the
 * dashboard's start-up work as done, and downloads zones, wards and users from the local server.
 * It then opens the sheet from the options menu and checks the user's zone, the ward choices and
 * the attendee rows. Finally it checks that taking a row's photo clears any earlier encoded photo,
 * opens PhotoForAttendanceActivity and marks only that row's button.
 */
package com.daldalin.mycity.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldalin.mycity.Base64EncodingDecoding.ImageEncodingAndDecodingSetterGetter;
import com.daldalin.mycity.R;
import com.daldalin.mycity.TestSupport;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.dashboard.ProjectDashboardActivity;
import com.daldalin.mycity.database.DBAdapter;
import com.daldalin.mycity.syncing.SynInspectorDataInBackground;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class AttendanceActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer(server);
	}

	/** The first data download's zones, wards and users, fetched as the app does. */
	private void downloadZones() {
		// The broadcast runs SynInspectorDataInBackground, which downloads in the background; the
		// wait idles the main looper until cc_zone has rows.
		app.sendBroadcast(new Intent(app, SynInspectorDataInBackground.class));
		TestSupport.waitUntil(() -> {
			// Each poll opens and closes its own adapter, so every round reads the latest rows.
			DBAdapter _adapter = new DBAdapter(app);
			_adapter.open();
			int _zones = _adapter.getRecordCount("cc_zone", "zone_id", "");
			_adapter.close();
			return _zones > 0;
		});
	}

	@Test
	public void dashboardMenuOpensTheSheetOfTheUsersZone() {
		TestSupport.logInAsCleaner();
		// These three settings make the dashboard skip its own start-up downloads and
		// registration, leaving this download as the only background work.
		CommonUtility.setGlobalString(app, "MAX_CLEAN_ID", "0");
		CommonUtility.setGlobalString(app, "GCMKEYFORPUSHNOTIFICATION", "stored-key");
		CommonUtility.setGlobalString(app, "ALL_DIRTY_DATA_EXECUTED_COMPLETELY", "YES");
		downloadZones();

		ProjectDashboardActivity dashboard = Robolectric.buildActivity(ProjectDashboardActivity.class).setup().get();
		// RoboMenu lets the options menu be built and an item selected without a real action bar.
		Menu menu = new RoboMenu(dashboard);
		dashboard.onCreateOptionsMenu(menu);
		dashboard.onOptionsItemSelected(menu.findItem(R.id.attandance));
		Intent opened = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(AttendanceActivity.class.getName(), opened.getComponent().getClassName());

		AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class, opened).setup().get();
		assertEquals("East Zone", ((TextView) activity.findViewById(R.id.userzone)).getText().toString());
		// The ward count and the row count come from the seed data downloaded above.
		assertEquals(5, ((Spinner) activity.findViewById(R.id.spinnerward)).getAdapter().getCount());
		LinearLayout rows = (LinearLayout) activity.findViewById(R.id.llcontainerforattandees);
		assertEquals(20, rows.getChildCount());

		// A leftover encoded photo is set first so the click can be seen to clear it.
		ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue("earlier photo");
		Button photo = (Button) rows.getChildAt(3).findViewById(R.id.btntakephoto);
		photo.performClick();
		assertEquals(PhotoForAttendanceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", ImageEncodingAndDecodingSetterGetter.get_base64EncodedValue());
		// Only the clicked row's button shows A; its neighbour does not.
		assertEquals("A", photo.getText().toString());
		assertNotEquals("A", ((Button) rows.getChildAt(4).findViewById(R.id.btntakephoto)).getText().toString());
	}
}
