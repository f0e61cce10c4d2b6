/*
 * Builds the attendance screen with a styled action bar, the user's zone name read from the local
 * database, a fixed ward spinner and twenty generated attendee rows, each with a photo button.
 * onCreate runs initializeActivity first, which sets the layout and finds the views, and then
 * bindControls, which fills those views. Tapping a row's button clears a shared encoded-image
 * value, opens the photo screen and marks that button "A".
 */
package com.daldalin.mycity.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldalin.mycity.Base64EncodingDecoding.ImageEncodingAndDecodingSetterGetter;
import com.daldalin.mycity.R;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.database.DBAdapter;

import java.util.ArrayList;
import java.util.List;

public class AttendanceActivity extends ActionBarActivity {

	Spinner spinnerzone,spinnerward;
	LinearLayout llcontainerforattandees;
	Button btntakephoto;
	TextView tvitemname,tvZone;
	DBAdapter _adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initializeActivity();
		bindControls();
	}
	
	private void initializeActivity() {
		setContentView(R.layout.activity_attendance);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background_image));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Attandace Mgmt");
		spinnerward = (Spinner)findViewById(R.id.spinnerward);
		tvZone = (TextView)findViewById(R.id.userzone);
		llcontainerforattandees = (LinearLayout)findViewById(R.id.llcontainerforattandees);
		
	}

	private void bindControls() {
		
		_adapter = new DBAdapter(this);
		_adapter.open();
	
		// A two-step lookup: the inner query reads the user's zone id from tbl_users, and the
		// outer query uses it to get the zone name from cc_zone, so a user zone id of 3 gives the
		// condition "zone_id = 3". Both queries must stay between open and close.
		tvZone.setText(_adapter.getSingleValue("cc_zone", 
				"zone_name", "zone_id = " 
				+ _adapter.getSingleValue("tbl_users", 
						"user_zone_id", "user_id = " + CommonUtility.getUserId(AttendanceActivity.this))));
	
		_adapter.close();
		
		// WARD 
		
		List<String> _wardlist = new ArrayList<String>();
		_wardlist.add("Ward 1");
		_wardlist.add("Ward 2");
		_wardlist.add("Ward 3");
		_wardlist.add("Ward 4");
		_wardlist.add("Ward 5");
		ArrayAdapter<String> dataAdapterForWard = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, _wardlist);
		dataAdapterForWard
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerward.setAdapter(dataAdapterForWard);
		
		// Set Attandees List
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Twenty placeholder rows labelled 0 to 19 are created, and each button is tagged with its
		// index. After the loop, the tvitemname and btntakephoto fields point at the last row's
		// views.
		for (int i =0 ; i <20 ; i++){
		    View view = inflater.inflate(R.layout.inflater_for_attandance, null,false);
		    tvitemname = (TextView)view.findViewById(R.id.tvitemname);
		    btntakephoto = (Button)view.findViewById(R.id.btntakephoto);
		    btntakephoto.setTag(i);
		    btntakephoto.setOnClickListener(getOnClickDoSomething(btntakephoto));
		    tvitemname.setText(String.valueOf(i));
		    // insert into main view
		    llcontainerforattandees.addView(view, llcontainerforattandees.getChildCount());
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.attendance, menu);
		return true;
	}
	
	/**
	 * Each listener captures its own button, so "A" is written on the tapped row's button and not
	 * on whatever the btntakephoto field last held. The button text changes as soon as the photo
	 * screen is started, without waiting for any result.
	 */
	View.OnClickListener getOnClickDoSomething(final Button button) {
		  return new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	 Intent _intent = new Intent(AttendanceActivity.this, PhotoForAttendanceActivity.class);
		    	 ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue("");
					startActivity(_intent);
					button.setText("A");
		    }
		  };
		}

}
