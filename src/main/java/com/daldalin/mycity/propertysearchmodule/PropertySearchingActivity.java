package com.daldalin.mycity.propertysearchmodule;

import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.daldalin.mycity.R;
import com.daldalin.mycity.SlidingDrawerAdapter.ExpandableAdapterForNavigationDrawer;

import java.util.ArrayList;

/**
 * Property search with the property drawer; the Residential, Commercial and Agricultural forms
 * are the pages of a ViewPager.
 */
public class PropertySearchingActivity extends ActionBarActivity 
{
	ViewPager pager;
	ExpandableListView left_drawer;
	DrawerLayout drawer_layout;
	ActionBarDrawerToggle _toggleActionBar;
	private RelativeLayout mDrawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		initializeActivity();
	}

	private void initializeActivity() 
	{
		setContentView(R.layout.activity_property_searching);
		
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
		
		left_drawer = (ExpandableListView) findViewById(R.id.left_drawer);
		drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawer = (RelativeLayout) findViewById(R.id.drawer);
		
		left_drawer.setGroupIndicator(null);
		left_drawer.setChildIndicator(null);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_background_image));
		getSupportActionBar().setTitle("Search");
		
		initDrawer();
	}
	
	private void initDrawer() 
	{
		// 5 is "Search", this screen.
		ExpandableAdapterForNavigationDrawer._groupPositionToOpen = 5;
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
		
		ArrayList<Object> _list1 = new ArrayList<Object>();
		
		left_drawer.setAdapter( new ExpandableAdapterForNavigationDrawer(PropertySearchingActivity.this, _list, _list1, left_drawer, drawer_layout));
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		_toggleActionBar = new ActionBarDrawerToggle(this,drawer_layout, R.drawable.back_icon, R.string.title_activity_data_downloading,R.string.title_activity_data_downloading);
		drawer_layout.setDrawerListener(_toggleActionBar);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) 
	{
		super.onPostCreate(savedInstanceState);	
		_toggleActionBar.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId() == android.R.id.home) 
		{
			if (drawer_layout.isDrawerOpen(mDrawer))
			{
				drawer_layout.closeDrawer(mDrawer);
			} 
			else 
			{
				drawer_layout.openDrawer(mDrawer);
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
