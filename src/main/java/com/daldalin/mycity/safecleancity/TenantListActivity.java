/*
 * Lists tenant records stored locally in tbl_safe_city. Each row becomes one item built from its
 * id, photo string, name and present address, and the items are handed to TenantListAdapter.
 * onCreate sets up the layout, action bar and navigation drawer before reading the table. The
 * drawer toggle is synced in onPostCreate once the activity's state is restored, and the home
 * button opens or closes the drawer instead of leaving the screen.
 */
package com.daldalin.mycity.safecleancity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldalin.mycity.R;
import com.daldalin.mycity.SlidingDrawerAdapter.ExpandableAdapterForNavigationDrawerSafeCity;
import com.daldalin.mycity.database.DBAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TenantListActivity extends ActionBarActivity implements DialogInterface.OnClickListener {
	ListView _TenantList;
	TenantListAdapter _tenantAdapter;
	List<SetterGetterForTenentInfoItems> 	_rowlist;
	DBAdapter _dbAdapter;
	/* For Drawer */
	ActionBarDrawerToggle _toggleActionBar;
	DrawerLayout drawer_layout;
	ExpandableListView left_drawer;
	private RelativeLayout mDrawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeActivity();
		bindControls();
	}

	private void initializeActivity() {
		setContentView(R.layout.activity_tenant_list);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_background_image));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Tenant List");
		
		// The list uses the platform id android.R.id.list, so the layout must declare its ListView
		// with that id.
		_TenantList = (ListView)this.findViewById(android.R.id.list);
		left_drawer = (ExpandableListView) findViewById(R.id.left_drawer);
		drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawer = (RelativeLayout) findViewById(R.id.drawer);
		initDrawer();
	}
	
	private void initDrawer() {
		ArrayList<String> _list = new ArrayList<String>();
		_list.add("Home");
		_list.add("Tenant");
		_list.add("All Tenant");
		_list.add("Employee");
		_list.add("All Employee");

		// The drawer gets five group titles and an empty child list.
		ArrayList<Object> _list1 = new ArrayList<Object>();
		left_drawer.setAdapter(new ExpandableAdapterForNavigationDrawerSafeCity(
				this, _list, _list1, left_drawer, drawer_layout));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// R.drawable.back_icon is the toggle's indicator image, and the two string ids are its
		// open and close accessibility descriptions.
		_toggleActionBar = new ActionBarDrawerToggle(this, drawer_layout,
				R.drawable.back_icon, R.string.hello_world, R.string.hello_world) {
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};
		drawer_layout.setDrawerListener(_toggleActionBar);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// syncState makes the indicator match the drawer's open or closed state after restoration,
		// so it must run after onCreate has built the toggle.
		_toggleActionBar.syncState();
	}

	private void bindControls() {
		_rowlist = new ArrayList<SetterGetterForTenentInfoItems>();
		_dbAdapter = new DBAdapter(this);
		_dbAdapter.open();
		// All rows are loaded at once, and each value is looked up by column name, so a key
		// missing from a row's map gives a null field in the item.
		ArrayList<HashMap<String, String>> _list = _dbAdapter.getAllRecordsByQuery("Select * from tbl_safe_city");
		if (_list != null && _list.size() > 0) {
			for (int i = 0; i < _list.size(); i++) {
				SetterGetterForTenentInfoItems _itemt = new SetterGetterForTenentInfoItems(_list.get(i).get("tenent_id"), _list.get(i).get("tenant_photo_img_str"),_list.get(i).get("tenant_name"), _list.get(i).get("tenant_present_address"));
				_rowlist.add(_itemt);
			}
			_tenantAdapter = new TenantListAdapter(this, _rowlist);
			_TenantList.setAdapter(_tenantAdapter);
		}else{
			Toast.makeText(this, "No complaint listed yet.", Toast.LENGTH_SHORT)
			.show();
		}
		// The database is closed only after every item holds its values as strings.
		_dbAdapter.close();
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tenant_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Home button toggles the navigation drawer.
		switch (item.getItemId()) {
		case android.R.id.home:
			// mDrawer, the drawer's RelativeLayout, is the view whose state is tested and toggled.
			if (drawer_layout.isDrawerOpen(mDrawer)) {
				drawer_layout.closeDrawer(mDrawer);
			} else {
				drawer_layout.openDrawer(mDrawer);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
	
}
