/*
 * Checks the employee form the same way as the tenant form: a named employee with a photo is saved
 * to tbl_employee and shown in the employee list, and one without a name is refused. Rows are read
 * through SafeCityActivityTest.rows.
 */
package com.daldalin.mycity.safecleancity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldalin.mycity.R;
import com.daldalin.mycity.TestSupport;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServantFromActivityTest {

	@Test
	public void employeeWithPhotoIsSavedAndListed() throws Exception {
		TestSupport.installMediaProvider();
		ServantFromActivity activity = Robolectric.buildActivity(ServantFromActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.etname)).setText("Ravi Kumar");
		((EditText) activity.findViewById(R.id.etaddress)).setText("4 Hill Street");
		activity.findViewById(R.id.btntakephoto).performClick();
		// The string answerCamera returns is the one expected in employee_photo_img_str after
		// saving.
		String photo = TestSupport.answerCamera(activity);
		assertNotNull(((ImageView) activity.findViewById(R.id.ivphoto)).getDrawable());
		activity.findViewById(R.id.btnsave).performClick();

		assertEquals("Employee Saved", ShadowToast.getTextOfLatestToast());
		// Read through the tenant test's helper, which opens and closes its own database adapter.
		HashMap<String, String> row = SafeCityActivityTest.rows("select * from tbl_employee").get(0);
		assertEquals("Ravi Kumar", row.get("employee_name"));
		assertEquals("4 Hill Street", row.get("employee_current_address"));
		assertEquals(photo, row.get("employee_photo_img_str"));
		assertTrue(activity.isFinishing());

		Intent next = shadowOf(activity).getNextStartedActivity();
		// The save starts the employee list; building it from that intent shows the row just
		// stored.
		EmployeeListActivity list = Robolectric.buildActivity(EmployeeListActivity.class, next).setup().get();
		ListView listView = (ListView) list.findViewById(android.R.id.list);
		assertEquals(1, listView.getAdapter().getCount());
		View item = listView.getChildAt(0);
		// The employee list reuses the tenant row layout ids, so its name, address and photo views
		// are found under the tenant names.
		assertEquals("Name: Ravi Kumar", ((TextView) item.findViewById(R.id.tvtenentname)).getText().toString());
		assertEquals("Address: 4 Hill Street", ((TextView) item.findViewById(R.id.tvtenentaddress)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) item.findViewById(R.id.ivtenentPhoto)).getDrawable()).getBitmap());
	}

	@Test
	public void employeeWithoutNameIsRefused() {
		ServantFromActivity activity = Robolectric.buildActivity(ServantFromActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.etaddress)).setText("4 Hill Street");
		// With the name empty the save shows a toast, writes no row and leaves the form open.
		activity.findViewById(R.id.btnsave).performClick();

		assertEquals("Please enter the employee name.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, SafeCityActivityTest.rows("select * from tbl_employee").size());
		assertFalse(activity.isFinishing());
	}
}
