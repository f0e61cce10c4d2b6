/*
 * Covers the tenant form screen: how it is reached from the dashboard, where its side drawer
 * leads, saving a tenant with a photo, and refusing one without a name. The rows helper opens the
 * app database, runs one query and closes it again; ServantFromActivityTest uses it too.
 * drawerRowOpens clicks one drawer row and reports the class that click started.
 */
package com.daldalin.mycity.safecleancity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldalin.mycity.R;
import com.daldalin.mycity.TestSupport;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.dashboard.ProjectDashboardActivity;
import com.daldalin.mycity.database.DBAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SafeCityActivityTest {

	/**
	 * Each call opens and closes its own adapter, so results show what was written when it ran;
	 * each row maps column names to string values.
	 */
	static ArrayList<HashMap<String, String>> rows(String sql) {
		DBAdapter _db = new DBAdapter(RuntimeEnvironment.getApplication());
		_db.open();
		ArrayList<HashMap<String, String>> _rows = _db.getAllRecordsByQuery(sql);
		_db.close();
		return _rows;
	}

	/** The class the drawer row at this position starts, or null when it starts nothing. */
	static String drawerRowOpens(Activity activity, int position) {
		ExpandableListView _drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);
		// getChildAt counts only the rows on screen, so position matches the drawer's own position
		// only while its first row is at the top.
		_drawer.getChildAt(position).performClick();
		// getNextStartedActivity removes the intent it returns, so each call sees only what this
		// click started; a row that starts nothing gives null.
		Intent _next = shadowOf(activity).getNextStartedActivity();
		return _next == null ? null : _next.getComponent().getClassName();
	}

	@Test
	public void dashboardOpensSafeCityWhoseDrawerOpensEachScreen() {
		// Nothing for the dashboard to sync in the background.
		CommonUtility.setGlobalString(RuntimeEnvironment.getApplication(), "ALL_DIRTY_DATA_EXECUTED_COMPLETELY", "YES");
		CommonUtility.setGlobalString(RuntimeEnvironment.getApplication(), "GCMKEYFORPUSHNOTIFICATION", "key");
		ProjectDashboardActivity dashboard = Robolectric.buildActivity(ProjectDashboardActivity.class).setup().get();
		dashboard.findViewById(R.id.btnSafeCity).performClick();
		Intent next = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(SafeCityActivity.class.getName(), next.getComponent().getClassName());

		SafeCityActivity activity = Robolectric.buildActivity(SafeCityActivity.class, next).setup().get();
		// Rows 0 to 4 open the dashboard, nothing, the tenant list, the servant form and the
		// employee list.
		assertEquals(ProjectDashboardActivity.class.getName(), drawerRowOpens(activity, 0));
		assertNull(drawerRowOpens(activity, 1));
		assertEquals(TenantListActivity.class.getName(), drawerRowOpens(activity, 2));
		assertEquals(ServantFromActivity.class.getName(), drawerRowOpens(activity, 3));
		assertEquals(EmployeeListActivity.class.getName(), drawerRowOpens(activity, 4));
	}

	@Test
	public void tenantWithPhotoIsSavedAndListed() throws Exception {
		TestSupport.installMediaProvider();
		SafeCityActivity activity = Robolectric.buildActivity(SafeCityActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.etname)).setText("Asha Rao");
		((EditText) activity.findViewById(R.id.etaddress)).setText("12 Lake Road");
		activity.findViewById(R.id.btntakephoto).performClick();
		// answerCamera returns the photo string it delivered, later compared with the stored
		// tenant_photo_img_str.
		String photo = TestSupport.answerCamera(activity);
		assertNotNull(((ImageView) activity.findViewById(R.id.ivphoto)).getDrawable());
		activity.findViewById(R.id.btnsave).performClick();

		assertEquals("Tenant Saved", ShadowToast.getTextOfLatestToast());
		HashMap<String, String> row = rows("select * from tbl_safe_city").get(0);
		assertEquals("Asha Rao", row.get("tenant_name"));
		assertEquals("12 Lake Road", row.get("tenant_present_address"));
		assertEquals(photo, row.get("tenant_photo_img_str"));
		// A successful save finishes the form and starts the tenant list, which is built below
		// from that intent.
		assertTrue(activity.isFinishing());

		Intent next = shadowOf(activity).getNextStartedActivity();
		TenantListActivity list = Robolectric.buildActivity(TenantListActivity.class, next).setup().get();
		ListView listView = (ListView) list.findViewById(android.R.id.list);
		// Each row shows its values with "Name: " and "Address: " in front, and the stored photo
		// ends up as a bitmap in the row's image view.
		assertEquals(1, listView.getAdapter().getCount());
		android.view.View item = listView.getChildAt(0);
		assertEquals("Name: Asha Rao", ((TextView) item.findViewById(R.id.tvtenentname)).getText().toString());
		assertEquals("Address: 12 Lake Road", ((TextView) item.findViewById(R.id.tvtenentaddress)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) item.findViewById(R.id.ivtenentPhoto)).getDrawable()).getBitmap());
	}

	@Test
	public void tenantWithoutNameIsRefused() {
		SafeCityActivity activity = Robolectric.buildActivity(SafeCityActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.etaddress)).setText("12 Lake Road");
		// Only the address is filled in, so the empty name is the one thing that blocks the save.
		activity.findViewById(R.id.btnsave).performClick();

		assertEquals("Please enter the tenant name.", ShadowToast.getTextOfLatestToast());
		// Refusal writes nothing and keeps the form open, so the name can be added and the form
		// saved again.
		assertEquals(0, rows("select * from tbl_safe_city").size());
		assertFalse(activity.isFinishing());
	}
}
