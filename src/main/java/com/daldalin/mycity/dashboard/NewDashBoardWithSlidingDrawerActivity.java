/*
 * Sets up a screen whose left navigation drawer is an expandable list of nine fixed entries, with
 * the action bar home icon opening and closing it. onCreate inflates the layout and builds the
 * drawer through initializeActivity, which calls initDrawer. onPostCreate then relies on the
 * toggle created there. onOptionsItemSelected opens or closes the drawer container when home is
 * tapped.
 */
package com.daldalin.mycity.dashboard;

import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.daldalin.mycity.R;
import com.daldalin.mycity.SlidingDrawerAdapter.ExpandableAdapterForNavigationDrawer;

import java.util.ArrayList;

public class NewDashBoardWithSlidingDrawerActivity extends ActionBarActivity 
{
	
	ExpandableListView left_drawer;
	DrawerLayout drawer_layout;
	ActionBarDrawerToggle _toggleActionBar;
	/**
	 * The container that gets opened and closed, separate from the list view left_drawer that sits
	 * in the layout.
	 */
	private RelativeLayout mDrawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		initializeActivity();
		bindControls();
	}

	private void initializeActivity() 
	{
		setContentView(R.layout.activity_new_dash_board_with_sliding_drawer);
		
		left_drawer = (ExpandableListView) findViewById(R.id.left_drawer);
		drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawer = (RelativeLayout) findViewById(R.id.drawer);
		
		// Passing null removes the default expand and collapse arrows for both groups and
		// children.
		left_drawer.setGroupIndicator(null);
		left_drawer.setChildIndicator(null);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_background_image));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		initDrawer();
	}
	
	private void initDrawer() 
	{
		// Shared static on the adapter class, written before the adapter is built; 0 is the index
		// of the first title in the list below.
		ExpandableAdapterForNavigationDrawer._groupPositionToOpen = 0;
		ArrayList<String> _list = new ArrayList<String>();
		_list.add("Home");
		_list.add("My Profile");
		_list.add("Add Property");
		_list.add("Add Requirement");
		_list.add("Matching Alert");
		_list.add("Search");
		_list.add("Chat");
		_list.add("My Map");
		_list.add("Settings");
		
		// An empty child list is passed next to the nine group titles.
		ArrayList<Object> _list1 = new ArrayList<Object>();
		
		left_drawer.setAdapter( new ExpandableAdapterForNavigationDrawer(NewDashBoardWithSlidingDrawerActivity.this, _list, _list1, left_drawer, drawer_layout));
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The toggle is tied to drawer_layout and uses the same string resource for both the open
		// and the close description.
		_toggleActionBar = new ActionBarDrawerToggle(this,drawer_layout, R.drawable.back_icon, R.string.title_activity_data_downloading,R.string.title_activity_data_downloading)
		{
					@Override
					public void onDrawerClosed(View view) {
						super.onDrawerClosed(view);
						
					}

				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
				}

		};
		// Registering the toggle as the drawer listener lets it follow the drawer's open and close
		// events.
		drawer_layout.setDrawerListener(_toggleActionBar);
		
	}

	private void bindControls() 
	{
		
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) 
	{
		super.onPostCreate(savedInstanceState);	
		// Runs after state restore so the home indicator matches whether the drawer is open; it
		// needs _toggleActionBar to have been built during onCreate.
		_toggleActionBar.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId() == android.R.id.home) 
		{
			// The same view, mDrawer, is checked, closed and opened, so a home tap always flips
			// its current state.
			if (drawer_layout.isDrawerOpen(mDrawer))
			{
				drawer_layout.closeDrawer(mDrawer);
			} 
			else 
			{
				drawer_layout.openDrawer(mDrawer);
			}
		}
		// The base class still handles the item afterwards, so the return value comes from super
		// even for home taps.
		return super.onOptionsItemSelected(item);
	}


}
