/*
 * Checks that the employee list screen, opened with no stored employees, toasts its empty message
 * and leaves its list without any adapter.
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
public class EmployeeListActivityTest {

	@Test
	public void noEmployeesGiveTheEmptyMessage() {
		EmployeeListActivity activity = Robolectric.buildActivity(EmployeeListActivity.class).setup().get();
		assertEquals("No Employee listed yet.", ShadowToast.getTextOfLatestToast());
		// A null adapter, not an empty one, is what the screen leaves when there is nothing to
		// list.
		assertNull(((ListView) activity.findViewById(android.R.id.list)).getAdapter());
	}
}
