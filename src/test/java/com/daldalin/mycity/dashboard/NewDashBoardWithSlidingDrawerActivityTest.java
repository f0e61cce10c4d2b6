/*
 * Opens the property section from the dashboard, then checks its navigation drawer. The home
 * button opens and closes the drawer, and drawer rows start the search and add-property screens.
 * toggleDrawer draws the window frame by frame because the drawer only moves while it is being
 * drawn.
 */
package com.daldalin.mycity.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ExpandableListView;

import com.daldalin.mycity.R;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.myproperty.AddPropertyActivity;
import com.daldalin.mycity.propertysearchmodule.PropertySearchingActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewDashBoardWithSlidingDrawerActivityTest {

	private static boolean toggleDrawer(NewDashBoardWithSlidingDrawerActivity activity) {
		// android.R.id.home is the action bar's home item, which this screen uses to toggle the
		// drawer.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		// The drawer slides as it is drawn, frame by frame.
		View decor = activity.getWindow().getDecorView();
		// A bitmap the size of the decor view gives draw a real canvas to render into.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// 60 steps of 16 ms advance the clock by about a second, with a draw after each step, so
		// the slide completes in either direction.
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(canvas);
		}
		DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		return drawerLayout.isDrawerOpen(activity.findViewById(R.id.drawer));
	}

	private static String drawerRowOpens(NewDashBoardWithSlidingDrawerActivity activity, int position) {
		((ExpandableListView) activity.findViewById(R.id.left_drawer)).getChildAt(position).performClick();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void dashboardOpensPropertySectionWhoseDrawerOpensSearchAndAddProperty() {
		// Nothing for the dashboard to sync in the background.
		CommonUtility.setGlobalString(RuntimeEnvironment.getApplication(), "ALL_DIRTY_DATA_EXECUTED_COMPLETELY", "YES");
		// A stored key as well, so the dashboard does not register either.
		CommonUtility.setGlobalString(RuntimeEnvironment.getApplication(), "GCMKEYFORPUSHNOTIFICATION", "key");
		ProjectDashboardActivity dashboard = Robolectric.buildActivity(ProjectDashboardActivity.class).setup().get();
		dashboard.findViewById(R.id.btnShowPropertyDashboard).performClick();
		Intent next = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(NewDashBoardWithSlidingDrawerActivity.class.getName(), next.getComponent().getClassName());

		NewDashBoardWithSlidingDrawerActivity activity = Robolectric.buildActivity(NewDashBoardWithSlidingDrawerActivity.class, next).setup().get();
		assertTrue(toggleDrawer(activity));
		// The second toggle must close what the first one opened.
		assertFalse(toggleDrawer(activity));
		assertEquals(PropertySearchingActivity.class.getName(), drawerRowOpens(activity, 5));
		assertEquals(AddPropertyActivity.class.getName(), drawerRowOpens(activity, 2));
	}
}
