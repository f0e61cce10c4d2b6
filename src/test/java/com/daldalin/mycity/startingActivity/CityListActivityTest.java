/*
 * Tests the city list shown for registration: cities from the local server, stored cities when
 * offline or unanswered, and the alphabet index. shownList waits until the list has an adapter,
 * since loading finishes in the background, and cityNames reads city_name from each adapter item
 * in order. Only tests that start the server stop it afterwards.
 */
package com.daldalin.mycity.startingActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daldalin.mycity.R;
import com.daldalin.mycity.TestSupport;
import com.daldalin.mycity.database.DBAdapter;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {

	private HttpServer server;

	@After
	public void stopServer() {
		// The offline test never starts a server, so the field is null there.
		if (server != null) {
			TestSupport.stopServer(server);
		}
	}

	private ListView shownList(CityListActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// The adapter is set only once the cities are loaded, so reading the list before this
		// would see no items.
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	@SuppressWarnings("unchecked")
	private List<String> cityNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item is a HashMap of column to value, hence the unchecked cast.
			names.add(((HashMap<String, String>) list.getAdapter().getItem(i)).get("city_name"));
		}
		return names;
	}

	@Test
	public void registerListsTheServersCitiesAndTheTappedCityOpensTheForm() throws Exception {
		server = TestSupport.startServer();
		AskForLoginActivity ask = Robolectric.buildActivity(AskForLoginActivity.class).setup().get();
		ask.findViewById(R.id.registerImageButton).performClick();
		Intent toCities = shadowOf(ask).getNextStartedActivity();
		assertEquals(CityListActivity.class.getName(), toCities.getComponent().getClassName());

		CityListActivity activity = Robolectric.buildActivity(CityListActivity.class, toCities).setup().get();
		ListView list = shownList(activity);
		// The server's cities come back sorted by name, and all five are also stored in tbl_city.
		assertEquals(Arrays.asList("Bhopal", "Gwalior", "Indore", "Jabalpur", "Ujjain"), cityNames(list));
		TextView firstRow = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView);
		assertEquals("Bhopal", firstRow.getText().toString());
		DBAdapter db = new DBAdapter(activity).open();
		assertEquals(5, db.getRecordCount("tbl_city", "city_id", ""));

		// Position 3 is Jabalpur; the click sets the static city_id and city_name and opens the
		// account form.
		shadowOf(list).performItemClick(3);
		assertEquals(48, CityListActivity.city_id);
		assertEquals("Jabalpur", CityListActivity.city_name);
		assertEquals(CreateAccountActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutNetworkOrAnswerTheStoredCitiesAreListed() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		// Inserted with Ujjain first, so the sorted result below shows the screen orders stored
		// cities by name.
		for (String[] city : new String[][] { { "61", "Ujjain" }, { "37", "Gwalior" } }) {
			ContentValues row = new ContentValues();
			row.put("city_id", city[0]);
			row.put("city_name", city[1]);
			db.insertData("tbl_city", row);
		}
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the screen falls back to tbl_city.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		CityListActivity offline = Robolectric.buildActivity(CityListActivity.class).setup().get();
		assertEquals(Arrays.asList("Gwalior", "Ujjain"), cityNames(shownList(offline)));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Network back but no server started, so the request gets no answer and the screen again
		// shows the stored cities.
		CityListActivity noAnswer = Robolectric.buildActivity(CityListActivity.class).setup().get();
		assertEquals(Arrays.asList("Gwalior", "Ujjain"), cityNames(shownList(noAnswer)));
	}

	@Test
	public void indexLetterJumpsToTheFirstCityAtOrBeforeIt() throws Exception {
		server = TestSupport.startServer();
		CityListActivity activity = Robolectric.buildActivity(CityListActivity.class).setup().get();
		SectionIndexer index = (SectionIndexer) shownList(activity).getAdapter();
		List<Object> sections = Arrays.asList(index.getSections());
		assertEquals(2, index.getPositionForSection(sections.indexOf("I")));
		assertEquals(3, index.getPositionForSection(sections.indexOf("K")));
	}
}
