/*
 * Lists each row of tbl_employee in a ListView and provides the safe-city navigation drawer.
 * onCreate first calls initializeActivity, which sets the layout, action bar and drawer. It then
 * calls bindControls, which reads the table into SetterGetterForEmployeeListItems rows shown
 * through EmployeeListAdapter. The order matters because bindControls fills the ListView found in
 * initializeActivity.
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

public class EmployeeListActivity extends ActionBarActivity implements
		DialogInterface.OnClickListener {

	ListView _EmployeeList;
	/**
	 * Filled in bindControls with one item per employee row.
	 */
	List<SetterGetterForEmployeeListItems> _rowlist;
	EmployeeListAdapter _employeeAdapter;

	// for database
	DBAdapter _dbAdapter;
	
	// fields for Drawer
	ExpandableListView left_drawer;
	ActionBarDrawerToggle _toggleActionBar;
	DrawerLayout drawer_layout;
	private RelativeLayout mDrawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initializeActivity();
		// Must follow initializeActivity, because _EmployeeList is assigned there.
		bindControls();
	}

	private void initializeActivity() {
		setContentView(R.layout.activity_employee_list);
		
		// initialization for action bar
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(
						R.drawable.actionbar_background_image));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Employee List");

		// initalization for navigation drawable
		_EmployeeList = (ListView) findViewById(android.R.id.list);
		left_drawer = (ExpandableListView) findViewById(R.id.left_drawer);
		drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawer = (RelativeLayout) findViewById(R.id.drawer);
		left_drawer.setGroupIndicator(null);
		left_drawer.setChildIndicator(null);
		
		// Initialization for drawer
		initDrawer();
	}

	private void initDrawer() {
		ArrayList<String> _list = new ArrayList<String>();
		_list.add("Home");
		_list.add("Tenant");
		_list.add("All Tenant");
		_list.add("Employee");

		// The empty child list gives the four drawer groups no children.
		ArrayList<Object> _list1 = new ArrayList<Object>();

		ExpandableAdapterForNavigationDrawerSafeCity _expandabledapter = new ExpandableAdapterForNavigationDrawerSafeCity(
				this, _list, _list1, left_drawer, drawer_layout);
		left_drawer.setAdapter(_expandabledapter);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Links the home button to the drawer. Both overridden callbacks only call super.
		_toggleActionBar = new ActionBarDrawerToggle(this, drawer_layout,
				R.drawable.back_icon, R.string.hello_world, R.string.hello_world) {

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};
		// Set the drawer toggle as the DrawerListener
		drawer_layout.setDrawerListener(_toggleActionBar);
	}

	// for drawer
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// The toggle's syncState must run after onCreate has finished so the home indicator
		// matches the drawer's real state.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		_toggleActionBar.syncState();
	}

	private void bindControls() {
		_rowlist = new ArrayList<SetterGetterForEmployeeListItems>();
		_dbAdapter = new DBAdapter(this);
		_dbAdapter.open();
		// getting list of employees.
		ArrayList<HashMap<String, String>> _list = _dbAdapter
				.getAllRecordsByQuery("Select * from tbl_employee");
		// A null or empty result shows a toast and sets no adapter, so the list stays empty.
		if (_list != null && _list.size() > 0) {
			for (int i = 0; i < _list.size(); i++) {
				// Each item takes id, photo string, name and current address, in that constructor
				// order.
				SetterGetterForEmployeeListItems _itemt = new SetterGetterForEmployeeListItems(
						_list.get(i).get("employee_id"), _list.get(i).get(
								"employee_photo_img_str"), _list.get(i).get(
								"employee_name"), _list.get(i).get(
								"employee_current_address"));
				_rowlist.add(_itemt);
			}
			_employeeAdapter = new EmployeeListAdapter(this, _rowlist);
			_EmployeeList.setAdapter(_employeeAdapter);
		}else{
			Toast.makeText(this, "No Employee listed yet.", Toast.LENGTH_SHORT).show();
		}
		// Safe to close here, because the rows have already been copied into plain item objects.
		_dbAdapter.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.employee_list, menu);
		// Returning true makes the inflated employee_list menu visible.
		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button toggles the drawer open or closed.
		case android.R.id.home:
			// open or close navigation drawer
			if (drawer_layout.isDrawerOpen(mDrawer)) {
				drawer_layout.closeDrawer(mDrawer);
			} else {
				drawer_layout.openDrawer(mDrawer);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
