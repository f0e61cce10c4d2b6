/*
 * Checks that the tenant list screen, started with no saved tenants, toasts its empty message and
 * sets no adapter on its list.
 */
package com.daldalin.mycity.safecleancity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TenantListActivityTest {

	@Test
	public void noTenantsGiveTheEmptyMessage() {
		TenantListActivity activity = Robolectric.buildActivity(TenantListActivity.class).setup().get();
		// The assertion pins the exact toast text, so any rewording of the screen's empty message
		// breaks this test.
		assertEquals("No complaint listed yet.", ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) activity.findViewById(android.R.id.list)).getAdapter());
	}
}
