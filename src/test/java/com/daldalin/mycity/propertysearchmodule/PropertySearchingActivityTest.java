/*
 * Robolectric tests of the property search screen. It is a ViewPager with three fragment pages,
 * Residential, Commercial and Agricultural, each a form of budget and area spinners. The helpers
 * move the pager, idle the main looper so the fragment exists, and read the spinner adapters.
 * Choosing a minimum refills the matching maximum spinner so that it starts at the first value
 * above the minimum. The sell and rent containers swap in different budget lists. Each test works
 * on a fresh activity from setUp.
 */
package com.daldalin.mycity.propertysearchmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;

import com.daldalin.mycity.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PropertySearchingActivityTest {

	PropertySearchingActivity activity;
	ViewPager pager;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(PropertySearchingActivity.class).setup().get();
		pager = (ViewPager) activity.findViewById(R.id.pager);
	}

	private static void idle() {
		// Fragment creation and spinner selection callbacks are both posted to the main looper.
		// Idling for 100 ms runs them before the test reads any view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The form on the pager's page at this position, shown. */
	private View page(int position, Class<? extends Fragment> type) {
		// The pager creates fragments for the current page and its neighbours, so the page is
		// found by fragment class rather than by its index in the fragment manager.
		pager.setCurrentItem(position);
		idle();
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no page " + type.getSimpleName());
	}

	private static Spinner spinner(View page, int id) {
		return (Spinner) page.findViewById(id);
	}

	private static void select(View page, int spinnerId, int position) {
		spinner(page, spinnerId).setSelection(position);
		idle();
	}

	private static String first(View page, int spinnerId) {
		// Item 0 is the lowest choice the spinner offers, which shows where a refilled list now
		// starts.
		return (String) spinner(page, spinnerId).getAdapter().getItem(0);
	}

	private static int count(View page, int spinnerId) {
		return spinner(page, spinnerId).getAdapter().getCount();
	}

	private Object selectedBhk() {
		// Drawables loaded from the same resource share one ConstantState, so comparing it by
		// identity shows whether a button's background is the selected-BHK drawable.
		return activity.getResources().getDrawable(R.drawable.btn_selected_for_bhk).getConstantState();
	}

	@Test
	public void residentialFormSwitchesToRentNarrowsMaximumsAndMarksBhk() {
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Residential", pager.getAdapter().getPageTitle(0));
		assertEquals("Commercial", pager.getAdapter().getPageTitle(1));
		assertEquals("Agricultural", pager.getAdapter().getPageTitle(2));
		View form = page(0, ResidentialFragment.class);
		// The form opens on selling, so the minimum budget list starts in lacs.
		assertEquals("5 lacs", first(form, R.id.spinnerminbudget));

		// Clicking Rent swaps both budget lists for rent amounts. The full rent maximum list has
		// 29 entries.
		form.findViewById(R.id.rlrentContainer).performClick();
		idle();
		assertEquals("<5000", first(form, R.id.spinnerminbudget));
		assertEquals(29, count(form, R.id.spinnermaxbudget));

		// Worked numbers: minimum area position 3 makes the maximum list start at "1000 Sqft."
		// with 37 entries left.
		select(form, R.id.spinnerminarea, 3);
		assertEquals("1000 Sqft.", first(form, R.id.spinnermaxarea));
		assertEquals(37, count(form, R.id.spinnermaxarea));
		// Worked numbers: minimum rent position 2 makes the maximum start at 15000, with 27
		// entries, two fewer than the full rent list of 29.
		select(form, R.id.spinnerminbudget, 2);
		assertEquals("15000", first(form, R.id.spinnermaxbudget));
		assertEquals(27, count(form, R.id.spinnermaxbudget));

		// The BHK buttons work as one choice. Selecting one marks it and unmarks the button
		// selected before.
		form.findViewById(R.id.btnbhktwoplus).performClick();
		assertSame(selectedBhk(), form.findViewById(R.id.btnbhktwoplus).getBackground().getConstantState());
		assertNotSame(selectedBhk(), form.findViewById(R.id.btnbhkany).getBackground().getConstantState());
		form.findViewById(R.id.btnbhkfiveplus).performClick();
		assertSame(selectedBhk(), form.findViewById(R.id.btnbhkfiveplus).getBackground().getConstantState());
		// This assumes the residential fragment is the first one the manager holds. Five-plus sets
		// its size field to "5".
		assertEquals("5", ((ResidentialFragment) activity.getSupportFragmentManager().getFragments().get(0)).size);
		assertNotSame(selectedBhk(), form.findViewById(R.id.btnbhktwoplus).getBackground().getConstantState());
	}

	@Test
	public void buyingAgainNarrowsTheSellList() {
		View form = page(0, ResidentialFragment.class);
		form.findViewById(R.id.rlrentContainer).performClick();
		// Rent and then Sell must bring the sell budget lists back, which the narrowed maximum
		// below confirms.
		form.findViewById(R.id.rlsellContainer).performClick();
		idle();
		// Worked numbers: minimum sell budget position 10 makes the maximum start at "1.0 crores"
		// with 19 entries.
		select(form, R.id.spinnerminbudget, 10);
		assertEquals("1.0 crores", first(form, R.id.spinnermaxbudget));
		assertEquals(19, count(form, R.id.spinnermaxbudget));
	}

	@Test
	public void commercialFormHasItsListsAndNarrowsThem() {
		View form = page(1, CommercialFragment.class);
		assertEquals("5 lacs", first(form, R.id.spinnerminbudget));
		// The commercial page narrows its own area list: minimum position 1 makes the maximum
		// start at "500 Sqft.".
		select(form, R.id.spinnerminarea, 1);
		assertEquals("500 Sqft.", first(form, R.id.spinnermaxarea));
		form.findViewById(R.id.rlrentContainer).performClick();
		idle();
		// Worked numbers: commercial rent minimum position 14 makes the maximum start at "1 lacs"
		// with 15 entries.
		select(form, R.id.spinnerminbudget, 14);
		assertEquals("1 lacs", first(form, R.id.spinnermaxbudget));
		assertEquals(15, count(form, R.id.spinnermaxbudget));
	}

	@Test
	public void agriculturalFormCountsAcresAndItsOwnBudgets() {
		View form = page(2, AgriculturalFragment.class);
		// Agricultural areas are counted in acres rather than square feet.
		assertEquals("0.25 acre.", first(form, R.id.spinnerminarea));
		// Position 39 is the largest minimum, which leaves a single maximum choice of "10.0
		// acre.".
		select(form, R.id.spinnerminarea, 39);
		assertEquals("10.0 acre.", first(form, R.id.spinnermaxarea));
		assertEquals(1, count(form, R.id.spinnermaxarea));
		// Worked numbers: minimum budget position 29 makes the maximum start at "12.5 crores" with
		// 16 entries.
		select(form, R.id.spinnerminbudget, 29);
		assertEquals("12.5 crores", first(form, R.id.spinnermaxbudget));
		assertEquals(16, count(form, R.id.spinnermaxbudget));
		// Switching to rent replaces the narrowed lists: the minimum starts at 50000 and the
		// maximum list is back to its full 29.
		form.findViewById(R.id.rlrentContainer).performClick();
		idle();
		assertEquals("50000", first(form, R.id.spinnerminbudget));
		assertEquals(29, count(form, R.id.spinnermaxbudget));
	}
}
