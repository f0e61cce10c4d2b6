/*
 * Supplies the three property search tabs to a pager, building a new fragment for a tab when the
 * pager asks for one and naming each tab from a fixed title array.
 */
package com.daldalin.mycity.propertysearchmodule;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
	private final int PAGES = 3;// How many tabs
	/**
	 * The title order must match the case order in getItem, so tab 0 is residential, 1 commercial
	 * and 2 agricultural.
	 */
	private String[] titles = { "Residential", "Commercial", "Agricultural" };
	public ViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		switch (position) {
		case 0:
			fragment = new ResidentialFragment();
			break;
		case 1:
			fragment = new CommercialFragment();
			break;
		case 2:
			fragment = new AgriculturalFragment();
			break;
		default:
			// A position past the last tab throws here rather than returning no fragment.
			throw new IllegalArgumentException(
					"The item position should be less or equal to:" + PAGES);
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return PAGES;
	}
}
