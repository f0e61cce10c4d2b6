/*
 * Shows the selectable list of cities and records the chosen one for account creation. With a
 * network it sends a stored city value to the citylist service, merges any returned cities into
 * tbl_city and then lists the table; without one it lists tbl_city directly. Both paths sort by
 * name, highlight and scroll to the city saved under CITYNAME, and use a section-indexed adapter
 * for fast scrolling. Tapping a row puts its id and name in the static fields city_id and
 * city_name, which CreateAccountActivity reads, then opens that screen.
 */
package com.daldalin.mycity.startingActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daldalin.mycity.R;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.commonutility.StringMatcher;
import com.daldalin.mycity.database.DBAdapter;
import com.daldalin.mycity.network.WebserviceClass;
import com.daldalin.mycity.widgit.IndexableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListActivity extends ActionBarActivity{
	private IndexableListView mListView;
	private ArrayList<HashMap<String, String>> mItems;
	Intent _intent;
	ProgressDialog progressBar;
	WebserviceClass _webServiceInvoke;
	/**
	 * Static so the next screen can read the selection; stays 0 until a row is tapped.
	 */
	public static int city_id = 0;
	public static String city_name = "";
	/**
	 * Holds the city name saved under CITYNAME and is compared with city_name values.
	 */
	public String local_city_id;
	List<NameValuePair> nameValuePairs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		// Show the Up button in the action bar.
		getSupportActionBar().setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.actionbar_background_image));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("City List");

		mListView = (IndexableListView) findViewById(R.id.listview);
		if (CommonUtility.isNetworkAvailable(this)) {
			DBAdapter mDbHelper = new DBAdapter(this);
			mDbHelper.createDatabase();
			mDbHelper.open();
			// This local variable shadows the static city_id, so the selection field is not
			// changed here; its value is sent as max_id.
			int city_id = mDbHelper.getMaxColumnDataFromTable("city_id",
					"tbl_city");
			mDbHelper.close();
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("max_id", String
					.valueOf(city_id)));

			_webServiceInvoke = new WebserviceClass();
			// The list is filled in onPostExecute of FetchCity, not here.
			new FetchCity().execute();
		} else {
			DBAdapter mDbHelper = new DBAdapter(this);
			mDbHelper.createDatabase();
			mDbHelper.open();
			String[] fieldNameArray = { "city_id", "city_name" };

			mItems = mDbHelper.getAllRecords("tbl_city", fieldNameArray, "",
					"city_name asc");
			Log.d("arrayList", mItems.toString());
			// Concatenating with "" turns a null stored value into the string "null", so the
			// equals calls below never throw.
			local_city_id = ""
					+ CommonUtility.getGlobalString(CityListActivity.this,
							"CITYNAME");
			Log.d("Crm", "local_city_id " + local_city_id);
			mDbHelper.close();
			ContentAdapter adapter2 = new ContentAdapter(this,
					android.R.layout.simple_list_item_1, mItems);
			mListView.setAdapter(adapter2);
			mListView.setFastScrollEnabled(true);
			
			// setting the selection of the list to scroll to city 
			mListView.post(new Runnable() {
				@Override
				public void run() {
					int i = 0;
					// Runs after the list is posted for layout; every match calls setSelection, so
					// the last matching row wins.
					for (HashMap<String, String> arrayListObject : mItems) {
						if (local_city_id.equals(arrayListObject
								.get("city_name"))) {
							mListView.setSelection(i);

						}
						i++;
					}
				}
			});
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// parseInt throws NumberFormatException if the stored city_id is not numeric.
				city_id = Integer.parseInt(mItems.get(position).get("city_id"));
				city_name = mItems.get(position).get("city_name");
				_intent = new Intent(CityListActivity.this,
						CreateAccountActivity.class);
				startActivity(_intent);
			}
		});

	}

	/**
	 * Returns the hosting activity when this one is embedded in another, else this activity.
	 */
	private Context getDialogContext() {
		Context context;
		if (getParent() != null)
			context = getParent();
		else
			context = this;
		return context;
	}

	/**
	 * Section index built over the name-sorted rows; section 0, "#", stands for names starting
	 * with a digit.
	 */
	private class ContentAdapter extends ArrayAdapter<HashMap<String, String>>
			implements SectionIndexer {

		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		private List<HashMap<String, String>> objects;
		private Context context;

		public ContentAdapter(Context context, int textViewResourceId,
				List<HashMap<String, String>> objects) {
			// The passed layout id is ignored; rows always use simple_adapter_layout.
			super(context, R.layout.simple_adapter_layout, objects);
			this.objects = objects;
			this.context = context;
		}

		@Override
		public int getPositionForSection(int section) {
			// Searches from the requested section down toward 0 and returns the first row whose
			// name starts with that section's character, so a missing letter falls back to the
			// nearest earlier one. For example, asking for D (3) with no D or C cities returns the
			// first B row. Section 0 matches the digits 0 to 9, and if nothing matches, position 0
			// is returned.
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					if (i == 0) {
						for (int k = 0; k <= 9; k++) {
							if (StringMatcher.match(String
									.valueOf(getItem(j)
											.get("city_name").charAt(0)), String
									.valueOf(k)))
								return j;
						}
					} else {
						if (StringMatcher.match(String
								.valueOf(getItem(j)
										.get("city_name").charAt(0)), String
								.valueOf(mSections.charAt(i))))
							return j;
					}
				}
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int arg0) {
			// Always 0, whatever the position.
			return 0;
		}

		@Override
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.simple_adapter_layout,
						parent, false);
			}

			try {
				String name = objects.get(position).get("city_name");
				TextView textFilename = (TextView) convertView
						.findViewById(R.id.textView);
				textFilename.setText(name);
				// Both branches set the background because recycled rows keep the color of
				// whatever row they showed before.
				if (local_city_id.equals(objects.get(position).get("city_name")))
					convertView.setBackgroundColor(getResources().getColor(
							R.color.cityselection));
				else
					convertView.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
			} catch (Exception e) {
				// A failure while binding is only logged; the row view is still returned.
				e.printStackTrace();
			}
			return convertView;
		}
	}



	/**
	 * Fetches cities on a background thread and hands them to the UI thread through the jArray
	 * field rather than the return value.
	 */
	public class FetchCity extends AsyncTask<String, String, String> {
		JSONArray jArray;
		JSONObject obj;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar = new ProgressDialog(CityListActivity.this);
			progressBar.setMessage("Loading...");
			// The user cannot dismiss the dialog; onPostExecute always dismisses it.
			progressBar.setCancelable(false);
			progressBar.show();
		}

		@Override
		protected String doInBackground(String... params) {
			obj = _webServiceInvoke.callWebservice(CityListActivity.this,
					"citylist", nameValuePairs);
			if (obj != null) {
				try {
					// jArray is set only when result is 1 and data parses; any other outcome
					// leaves it null, and only the stored rows are shown.
					if (obj.getInt("result") == 1) {
						try {
							jArray = obj.getJSONArray("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			DBAdapter _adapter = new DBAdapter(CityListActivity.this);
			_adapter.open();
			if (jArray != null) {
				// Passes city_id as the key column for merging the returned rows into tbl_city.
				_adapter.insertUpdateByJsonArray(jArray, "tbl_city", "city_id");
			}

			progressBar.dismiss();
			String[] fieldNameArray = { "city_id", "city_name" };
			// Reads back the whole table, so cities stored earlier appear even when the fetch
			// returned nothing.
			mItems = _adapter.getAllRecords("tbl_city", fieldNameArray, "",
					"city_name asc");

			Log.d("arrayList", mItems.toString());
			local_city_id = ""
					+ CommonUtility.getGlobalString(CityListActivity.this,
							"CITYNAME");
			Log.d("Crm", "local_city_id " + local_city_id);
			_adapter.close();
			final ContentAdapter adapter = new ContentAdapter(
					CityListActivity.this, android.R.layout.simple_list_item_1,
					mItems);
			mListView.setAdapter(adapter);
			mListView.setFastScrollEnabled(true);
			
			mListView.post(new Runnable() {

				@Override
				public void run() {
					int i = 0;
					for (HashMap<String, String> arrayListObject : mItems) {
						if (local_city_id.equals(arrayListObject
								.get("city_name"))) {
							mListView.setSelection(i);

						}
						i++;
					}
				}

			});

		}
	}
}
