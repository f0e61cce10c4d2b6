package com.daldalin.mycity.safecleancity;

import com.daldalin.mycity.R;

/**
 * Form that adds a tenant (name, present address, photo from the camera) to tbl_safe_city; the
 * Safe City drawer's "Tenant".
 */
public class SafeCityActivity extends SafeCityFormActivity {

	public SafeCityActivity() {
		super("Tenant", "tbl_safe_city",
				new String[] { "tenant_name", "tenant_present_address", "tenant_photo_img_str" },
				R.layout.activity_safe_city, 1, TenantListActivity.class);
	}
}
