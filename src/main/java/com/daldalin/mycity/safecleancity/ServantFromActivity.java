package com.daldalin.mycity.safecleancity;

import com.daldalin.mycity.R;

/**
 * Form that adds an employee (name, current address, photo from the camera) to tbl_employee; the
 * Safe City drawer's "Employee".
 */
public class ServantFromActivity extends SafeCityFormActivity {

	public ServantFromActivity() {
		super("Employee", "tbl_employee",
				new String[] { "employee_name", "employee_current_address", "employee_photo_img_str" },
				R.layout.activity_servant_from, 3, EmployeeListActivity.class);
	}
}
