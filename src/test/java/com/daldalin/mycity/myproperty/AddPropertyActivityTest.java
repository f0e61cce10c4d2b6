/*
 * Robolectric tests of the add-property form. setUp logs in as the ordinary user and builds
 * AddPropertyActivity, and the helpers set spinners and text fields, press the save menu item and
 * read the alert that follows. A save that fails validation shows its alert at once (save). A
 * valid save shows a ProgressDialog and calls the web service in the background (saveAndWait),
 * after which activity.nameValuePairs holds what was posted. Tests that need an answer start the
 * server. The agriculture test starts none, so its save fails and the failure alert is checked.
 */
package com.daldalin.mycity.myproperty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldalin.mycity.R;
import com.daldalin.mycity.TestSupport;
import com.daldalin.mycity.network.WebserviceClass;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AddPropertyActivityTest {

	/**
	 * Null unless the test started a server, which is what tearDown checks.
	 */
	HttpServer server;
	AddPropertyActivity activity;

	@Before
	public void setUp() {
		TestSupport.logInAsUser();
		activity = Robolectric.buildActivity(AddPropertyActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		if (server != null) {
			TestSupport.stopServer(server);
		}
	}

	private void select(int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		// Spinner selection callbacks are posted to the main looper. Idling runs them, so the
		// activity has shown or hidden fields and refilled dependent spinners before the test
		// asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private void type(int editTextId, String text) {
		((EditText) activity.findViewById(editTextId)).setText(text);
	}

	private int visibility(int viewId) {
		return activity.findViewById(viewId).getVisibility();
	}

	/** Saves from the menu and gives the message of the alert it shows, or null when it shows none. */
	private String save() {
		// The latest alert stays the same object across saves, so it is compared by identity
		// before and after the click. No new object means this save showed no alert.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(activity).clickMenuItem(R.id.action_save);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == before ? null : shadowOf(alert).getMessage().toString();
	}

	/** Saves, waits for the web service's answer and gives the message of the alert that tells it. */
	private String saveAndWait() {
		shadowOf(activity).clickMenuItem(R.id.action_save);
		// This works only for saves that pass validation, where the latest dialog is the progress
		// dialog the save opens.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The dismissed progress dialog marks the end of the background call. Only after that has
		// the result alert been shown.
		TestSupport.waitUntil(() -> !progress.isShowing());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The values the save posted under this name. */
	private List<String> sent(String name) {
		// This reads the activity's own nameValuePairs. A name posted twice gives two entries, and
		// a name never posted gives an empty list.
		return activity.nameValuePairs.stream().filter(pair -> pair.getName().equals(name))
				.map(NameValuePair::getValue).collect(Collectors.toList());
	}

	/**
	 * These are the four fields whose blanks save refuses, in the order
	 * blankRequiredFieldsAreRefusedOneAtATime shows they are checked.
	 */
	private void fillRequiredFields() {
		type(R.id.titleEditText, "Two room flat");
		type(R.id.areaEditText, "900");
		type(R.id.priceEditText, "4500");
		type(R.id.addressEditText, "7 Park Lane");
	}

	@Test
	public void filledFormIsSentToTheWebService() throws Exception {
		server = TestSupport.startServer();
		fillRequiredFields();
		type(R.id.facingEditText, "North");
		// Positions start at 0 on the total-floors spinner, so position 4 is 5 floors, while
		// position 3 on the floor spinner is floor 3.
		select(R.id.totalfloorSpinner, 4); // 5 floors
		select(R.id.floornumberSpinner, 3); // floor 3
		// This alert text is the success reply of the web service after the progress dialog
		// closes.
		assertEquals("Property added.", saveAndWait());
		assertEquals(Arrays.asList("North"), sent("facing"));
		// The stand-in numbers properties in order: the next one after the app's is the second.
		int nextId = new WebserviceClass().callWebservice(RuntimeEnvironment.getApplication(), "addproperty",
				new ArrayList<NameValuePair>()).getInt("pr_id");
		assertEquals(2, nextId);
	}

	@Test
	public void agricultureSendsNoOptionAndAFailedSaveIsTold() {
		// No server is started in this test, so the call fails and the failure alert is what
		// saveAndWait returns.
		fillRequiredFields();
		select(R.id.propertyTypeOptionsSpinner, 4); // Land
		select(R.id.propertyTypeSpinner, 2); // Agriculture
		assertEquals("Property could not be added. Please try again.", saveAndWait());
		// Agriculture hides the option spinner, yet the key is still posted exactly once, with an
		// empty value.
		assertEquals(Arrays.asList(""), sent("project_type_option"));
	}

	@Test
	public void fieldsFollowTypeOptionAndSellOrRent() {
		// Residential, Apartment/Flat: BHK and floors.
		assertEquals(View.VISIBLE, visibility(R.id.llbhkcontainerforbuttons));
		assertEquals(View.VISIBLE, visibility(R.id.totalfloorSpinner));
		assertEquals("Price per square feet", ((TextView) activity.findViewById(R.id.TextView13)).getText().toString());

		type(R.id.bhkEditText, "2");
		select(R.id.propertyTypeOptionsSpinner, 3); // Plot
		assertEquals(View.GONE, visibility(R.id.llbhkcontainerforbuttons));
		assertEquals(View.GONE, visibility(R.id.totalfloorSpinner));
		assertEquals("", ((EditText) activity.findViewById(R.id.bhkEditText)).getText().toString());

		select(R.id.propertyTypeSpinner, 1); // Commercial
		// Switching the type to Commercial refills the option spinner, and its first item, Office,
		// becomes the selection.
		assertEquals("Office", ((Spinner) activity.findViewById(R.id.propertyTypeOptionsSpinner)).getSelectedItem());
		assertEquals(View.GONE, visibility(R.id.llbhkcontainerforbuttons));
		assertEquals(View.VISIBLE, visibility(R.id.totalfloorSpinner));

		select(R.id.propertyTypeSpinner, 2); // Agriculture
		// Agriculture hides the option spinner and both floor spinners, the same layout that makes
		// agricultureSendsNoOptionAndAFailedSaveIsTold post an empty option.
		assertEquals(View.GONE, visibility(R.id.propertyTypeOptionsSpinner));
		assertEquals(View.GONE, visibility(R.id.totalfloorSpinner));
		assertEquals(View.GONE, visibility(R.id.floornumberSpinner));

		select(R.id.availableForSpinner, 1); // Rent
		assertEquals("Rent amount per month", ((TextView) activity.findViewById(R.id.TextView13)).getText().toString());
	}

	@Test
	public void blankRequiredFieldsAreRefusedOneAtATime() {
		// Each save stops at the first blank field, so every refusal names only one field and the
		// next blank field surfaces after the previous one is filled.
		assertEquals("Title should not be blank.", save());
		type(R.id.titleEditText, "Two room flat");
		assertEquals("Area should not be blank.", save());
		assertEquals(View.VISIBLE, visibility(R.id.lladdressinfo));
		type(R.id.areaEditText, "900");
		assertEquals("Price should not be blank.", save());
		type(R.id.priceEditText, "4500");
		assertEquals("Address should not be blank.", save());
	}

	@Test
	public void floorAboveTotalFloorsIsRefused() {
		fillRequiredFields();
		select(R.id.totalfloorSpinner, 4); // 5 floors
		// Worked numbers: total-floors position 4 means 5 floors and floor position 6 means floor
		// 6. Since 6 > 5, the save is refused.
		select(R.id.floornumberSpinner, 6); // floor 6
		assertEquals("Number of floor must be lower or equal to total floors", save());
	}

	@Test
	public void withoutNetworkItAsksToConnect() {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected Wi-Fi network is set as the active network. The save refuses before any
		// progress dialog or web call.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		fillRequiredFields();
		assertEquals("Please connect to internet to add project.", save());
	}
}
