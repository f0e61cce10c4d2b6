/*
 * Runs a form for entering a property listing and posts it to a web service. onCreate binds the
 * views and fills the spinners: property type, available-for, the two floor lists, and an options
 * list that DBAdapter loads for type ids "1" and "2". It also builds the navigation drawer.
 * onItemSelected responds to each spinner choice by swapping the options adapter, clearing the
 * bedroom, bathroom and BHK fields, and showing or hiding the BHK buttons and floor spinners. The
 * save menu item calls saveProperty, which validates the form, fills the shared nameValuePairs
 * list and starts AddPropertyTask to post that list and report the outcome.
 */
package com.daldalin.mycity.myproperty;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldalin.mycity.R;
import com.daldalin.mycity.SlidingDrawerAdapter.ExpandableAdapterForNavigationDrawer;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.commonutility.StringUtilities;
import com.daldalin.mycity.dashboard.ProjectDashboardActivity;
import com.daldalin.mycity.database.DBAdapter;
import com.daldalin.mycity.network.WebserviceClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own listener for spinner selections and view clicks. onItemSelected and onClick
 * therefore tell sources apart by the id of the view passed in.
 */
public class AddPropertyActivity extends ActionBarActivity implements AdapterView.OnItemSelectedListener,View.OnClickListener {
	EditText titleEditText,subTitleEditText,descriptionEditText,addressEditText,bedroomsEditText,bathroomsEditText,areaEditText,landmarkEditText,priceEditText,bhkEditText,ownerNameEditText,facingEditText,
	aminitiesEditText;
	/**
	 * Order matters: positions 0, 1 and 2 drive every branch below, and saveProperty sends
	 * position + 1 as propert_type, so Commercial becomes "2".
	 */
	String[] propertyTypes = { "Residential", "Commercial","Agriculture" };
	/**
	 * Position 0 (Sell) sets the price label to per square feet and position 1 (Rent) sets it to
	 * per month; saveProperty sends the chosen text.
	 */
	String[] availableFor = { "Sell", "Rent"};
	Spinner propertyTypeSpinner,availableForSpinner,propertyTypeOptionsSpinner;
	ArrayAdapter<String> propertyTypesAdapter,availableForAdapter,propertyTypeOptionsAdapter;
 	private String userType;
 	/**
 	 * Option titles shown by the options spinner, taken from the "option_title" key of the
 	 * matching map list below.
 	 */
 	String[] residentialOptionNameArray;
 	String[] commercialOptionNameArray;
 	ProgressDialog progressBar;
 	/**
 	 * Rebuilt by each saveProperty call and read by AddPropertyTask.doInBackground, so the task
 	 * posts whatever the latest save put together.
 	 */
 	List<NameValuePair> nameValuePairs;
	WebserviceClass webserviceClass;
	DBAdapter mDbHelper;
	/**
	 * Rows from DBAdapter for type "1" and type "2". saveProperty picks the "pto_id" of the chosen
	 * option from the list that matches the selected type.
	 */
	ArrayList<HashMap<String, String>> residentialPropertyArray;
	ArrayList<HashMap<String, String>> commercialPropertyArray;
	private RelativeLayout mDrawer;
	DrawerLayout drawer_layout;
	ActionBarDrawerToggle _toggleActionBar;
	ExpandableListView left_drawer;
	LinearLayout llsquarefeetcontainer,llbhkcontainerforbuttons,llbasicinfo,lladdressinfo;
	ScrollView scrollView1;
	/**
	 * TextView13 is the label above the price field; availableForSpinner selections rewrite its
	 * text.
	 */
	TextView TextView13; 	ImageButton submitButton;
	Button btnbhkany,btnbhkoneplus,btnbhktwoplus,btnbhkthreeplus,btnbhkfourplus,btnbhkfiveplus;
	LinearLayout _llAddImage;
	/**
	 * Floor choices as strings: _totalfloor holds 1 to 25 and _floornumber holds 0 to 25, both
	 * filled in onCreate.
	 */
	List<String> _totalfloor;
	List<String> _floornumber;
	List<String> _commerciallist;
	List<String> _residentiallist;
	ArrayAdapter<String> totalfloorAdapter;
	ArrayAdapter<String> floorNumber;
	Spinner _totalfloorSpinner,_floorNumberSpinner;
	/**
	 * Tapping rlmorecontainer shows or hides the lladdressinfo section, handled in onClick.
	 */
	RelativeLayout rlmorecontainer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_property);
	    _totalfloor=new ArrayList();
	    _floornumber=new ArrayList();
		// Total floors run from 1 to 25, which gives 25 entries.
		for (int i=1;i<=25;i++) {
			_totalfloor.add(String.valueOf(i));
		}
		// Floor numbers start at 0 and run to 25, which gives 26 entries, so a floor number can be
		// 0 but never more than 25.
		for (int i=0;i<=25;i++) {
			_floornumber.add(String.valueOf(i));
		
		}
		TextView13=(TextView) findViewById(R.id.TextView13);
		rlmorecontainer=(RelativeLayout) findViewById(R.id.rlmorecontainer);
		rlmorecontainer.setOnClickListener(this);
		submitButton=(ImageButton) findViewById(R.id.submitButton);
		titleEditText=(EditText) findViewById(R.id.titleEditText);
		facingEditText=(EditText) findViewById(R.id.facingEditText);
		subTitleEditText=(EditText) findViewById(R.id.subTitleEditText);
		descriptionEditText=(EditText) findViewById(R.id.descriptionEditText);
		addressEditText=(EditText) findViewById(R.id.addressEditText);
		bedroomsEditText=(EditText)findViewById(R.id.bedroomsEditText);
		bathroomsEditText=(EditText)findViewById(R.id.bathroomsEditText);
		areaEditText=(EditText)findViewById(R.id.areaEditText);
		landmarkEditText=(EditText)findViewById(R.id.landmarkEditText);
		priceEditText=(EditText)findViewById(R.id.priceEditText);
		bhkEditText=(EditText) findViewById(R.id.bhkEditText);
		aminitiesEditText=(EditText) findViewById(R.id.aminitiesEditText);
		ownerNameEditText=(EditText) findViewById(R.id.ownerNameEditText);
		_totalfloorSpinner=(Spinner) findViewById(R.id.totalfloorSpinner);
		_floorNumberSpinner=(Spinner) findViewById(R.id.floornumberSpinner);
		llsquarefeetcontainer=(LinearLayout) findViewById(R.id.llsquarefeetcontainer);
		llbhkcontainerforbuttons=(LinearLayout) findViewById(R.id.llbhkcontainerforbuttons);
		llbasicinfo=(LinearLayout) findViewById(R.id.llbasicinfo);
		lladdressinfo=(LinearLayout) findViewById(R.id.lladdressinfo);
		// Specify a SpinnerAdapter to populate the dropdown list.
		propertyTypesAdapter = new ArrayAdapter<String>(AddPropertyActivity.this,
		        android.R.layout.simple_spinner_item, propertyTypes);
		propertyTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		propertyTypeSpinner=(Spinner) findViewById(R.id.propertyTypeSpinner);
		propertyTypeSpinner.setAdapter(propertyTypesAdapter);
		// Residential is selected at start, which matches the residential options that the options
		// adapter is built with further down.
		propertyTypeSpinner.setSelection(0);
		propertyTypeSpinner.setOnItemSelectedListener(this);
		
		availableForAdapter = new ArrayAdapter<String>(AddPropertyActivity.this,
		        android.R.layout.simple_spinner_item, availableFor);
		availableForAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		availableForSpinner=(Spinner) findViewById(R.id.availableForSpinner);
		availableForSpinner.setAdapter(availableForAdapter);
		availableForSpinner.setSelection(0);
		availableForSpinner.setOnItemSelectedListener(this);
		scrollView1=(ScrollView) findViewById(R.id.scrollView1);	
		// The raw lists become String[] because these ArrayAdapters are built from arrays.
		totalfloorAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, convertingListToStringArray(_totalfloor));
		totalfloorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		_totalfloorSpinner.setAdapter(totalfloorAdapter);

		floorNumber = new ArrayAdapter(this,android.R.layout.simple_spinner_item, convertingListToStringArray(_floornumber));
		floorNumber.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		_floorNumberSpinner.setAdapter(floorNumber);
		// Reads the initially selected type, "Residential" at this point; it is only logged here.
		userType=(String)propertyTypeSpinner.getSelectedItem();
		Log.d("userType",userType);
		webserviceClass=new WebserviceClass();
		mDbHelper=new DBAdapter(this);
		// The database must be open before the option lookups below.
		mDbHelper.open();
		// Type ids "1" and "2" match the propert_type values that saveProperty sends for
		// Residential and Commercial.
		residentialPropertyArray=mDbHelper.getPropertyTypeOptions("1");
		commercialPropertyArray=mDbHelper.getPropertyTypeOptions("2");
		residentialOptionNameArray=CommonUtility.getStringArrayFromArrayList(residentialPropertyArray,"option_title");
		commercialOptionNameArray=CommonUtility.getStringArrayFromArrayList(commercialPropertyArray, "option_title");
		Log.d("Crm","residentialPropertyArray : "+residentialOptionNameArray.toString());
		Log.d("Crm","commercialPropertyArray : "+commercialOptionNameArray.toString());
		propertyTypeOptionsSpinner=(Spinner) findViewById(R.id.propertyTypeOptionsSpinner);
		// Starts with the residential options so the list agrees with the initial Residential
		// selection.
		propertyTypeOptionsAdapter = new ArrayAdapter<String>(AddPropertyActivity.this,
		        android.R.layout.simple_spinner_item, residentialOptionNameArray);
		propertyTypeOptionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		propertyTypeOptionsSpinner.setAdapter(propertyTypeOptionsAdapter);
		propertyTypeOptionsSpinner.setOnItemSelectedListener(this);

		Log.d("Crm","propertyTypes : "+propertyTypeSpinner.getSelectedItem());
		Log.d("Crm","availableFor : "+availableForSpinner.getSelectedItem());
		btnbhkany=(Button) findViewById(R.id.btnbhkany);
		btnbhkany.setOnClickListener(this);
		btnbhkoneplus=(Button) findViewById(R.id.btnbhkoneplus);
		btnbhkoneplus.setOnClickListener(this);
		btnbhktwoplus=(Button) findViewById(R.id.btnbhktwoplus);
		btnbhktwoplus.setOnClickListener(this);
		btnbhkthreeplus=(Button) findViewById(R.id.btnbhkthreeplus);
		btnbhkthreeplus.setOnClickListener(this);
		btnbhkfourplus=(Button) findViewById(R.id.btnbhkfourplus);
		btnbhkfourplus.setOnClickListener(this);
		btnbhkfiveplus=(Button) findViewById(R.id.btnbhkfiveplus);
		btnbhkfiveplus.setOnClickListener(this);		
		left_drawer = (ExpandableListView) findViewById(R.id.left_drawer);/* init menu item list */
		drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawer = (RelativeLayout) findViewById(R.id.drawer);
		
		/* disable default group & child indicator to show custom arrow*/
		left_drawer.setGroupIndicator(null);
		left_drawer.setChildIndicator(null);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background_image));/* set action bar background */
		getSupportActionBar().setHomeButtonEnabled(true);/* enable title is clickable */
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);/* show home icon on action bar */
		/*set adapter to menu list in drawer*/
		initDrawer();
	}
	
	/**
	 * Fills the drawer with nine fixed menu labels and an empty second list, then attaches the
	 * toggle that opens and closes the drawer.
	 */
	private void initDrawer() {
		/* menu list of sliding drawer */
		ArrayList<String> _list = new ArrayList<String>();/* set data to list */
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
		/* load adapter to drawer list */
		left_drawer.setAdapter(new ExpandableAdapterForNavigationDrawer(AddPropertyActivity.this, _list, _list1, left_drawer, drawer_layout));
		getSupportActionBar().setHomeButtonEnabled(true);/* make action bar title clickable */
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);/* show home icon on action bar */
		/* apply toggle effect to drawer for slide left & right */
		_toggleActionBar = new ActionBarDrawerToggle(AddPropertyActivity.this, drawer_layout, R.drawable.back_icon, R.string.hello_world, R.string.hello_world){
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};
		/*set toggle for displaying nav. bar */
		drawer_layout.setDrawerListener(_toggleActionBar);
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		 // Needs _toggleActionBar, which initDrawer creates during onCreate; onPostCreate runs
		 // after onCreate, so the toggle is already there.
		 _toggleActionBar.syncState();/* for synchronizing drawer*/
	}
	/**
	 * Sizes the array exactly to the list, so toArray fills and returns that same array; for
	 * example, _totalfloor gives {"1", ..., "25"}. Every element must be a String, or toArray
	 * throws ArrayStoreException.
	 */
	private String[] convertingListToStringArray(List _list){
		String[] array = new String[_list.size()];
        return (String[]) _list.toArray(array);
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Property type changed: swap or hide the options list and adjust the BHK controls. Floor
		// spinner visibility is set in the options-spinner branch whenever that spinner reports a
		// selection.
		if(parent.getId()==R.id.propertyTypeSpinner){
			Log.d("Crm","propertyTypeSpinner:"+position);
			// Commercial: load the commercial options and clear bedrooms, bathrooms and BHK. It
			// hides the BHK buttons and their label because the count does not apply.
			if(position==1){
				propertyTypeOptionsAdapter = new ArrayAdapter<String>(AddPropertyActivity.this,
				        android.R.layout.simple_spinner_item, commercialOptionNameArray);
				propertyTypeOptionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				propertyTypeOptionsSpinner.setAdapter(propertyTypeOptionsAdapter);
				CommonUtility.setEditTextValue(AddPropertyActivity.this,"",R.id.bedroomsEditText);
				CommonUtility.setEditTextValue(AddPropertyActivity.this,"",R.id.bathroomsEditText);
				CommonUtility.setEditTextValue(AddPropertyActivity.this,"",R.id.bhkEditText);
				CommonUtility.showHideView(AddPropertyActivity.this,R.id.tvpropertytypeoptionspinner,true);
				propertyTypeOptionsSpinner.setVisibility(View.VISIBLE);
				CommonUtility.showHideView(AddPropertyActivity.this, R.id.llbhkcontainerforbuttons, false);
				CommonUtility.showHideView(AddPropertyActivity.this,R.id.tvnumberofbhk,false);
				
			}
			// Agriculture: the options adapter is left alone but the spinner is hidden, and
			// saveProperty sends an empty project_type_option for this position. Hiding
			// _totalfloorSpinner also makes saveProperty send empty total_floor and floor_no
			// values.
			if(position==2){
				CommonUtility.setEditTextValue(AddPropertyActivity.this,"",R.id.bedroomsEditText);
				CommonUtility.setEditTextValue(AddPropertyActivity.this,"",R.id.bathroomsEditText);
				CommonUtility.setEditTextValue(AddPropertyActivity.this,"",R.id.bhkEditText);
				CommonUtility.showHideView(AddPropertyActivity.this,R.id.tvpropertytypeoptionspinner,true);
				propertyTypeOptionsSpinner.setVisibility(View.GONE);
				_totalfloorSpinner.setVisibility(View.GONE);
				_floorNumberSpinner.setVisibility(View.GONE);
				CommonUtility.showHideView(AddPropertyActivity.this, R.id.llbhkcontainerforbuttons, false);
				CommonUtility.showHideView(AddPropertyActivity.this,R.id.tvnumberofbhk,false);
			}
			// Residential: restore the residential options and show the BHK buttons and their
			// label again.
			if(position==0){
				CommonUtility.showHideView(AddPropertyActivity.this,R.id.tvpropertytypeoptionspinner,true);
				propertyTypeOptionsAdapter = new ArrayAdapter<String>(AddPropertyActivity.this,
				        android.R.layout.simple_spinner_item, residentialOptionNameArray);
				propertyTypeOptionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				propertyTypeOptionsSpinner.setAdapter(propertyTypeOptionsAdapter);
				propertyTypeOptionsSpinner.setVisibility(View.VISIBLE);
				CommonUtility.showHideView(AddPropertyActivity.this,R.id.llbhkcontainerforbuttons,true);
				CommonUtility.showHideView(AddPropertyActivity.this,R.id.tvnumberofbhk,true);

			}
		}else if(parent.getId()==R.id.propertyTypeOptionsSpinner){
			// Residential options with no bedroom, bathroom or BHK count. For example, "Plot"
			// clears those fields and hides the BHK buttons, while "Apartment/Flat" shows them.
			String restrictedPropertyArray[]=new String[]{"Plot", "Land", "Independent Floor", "Service/Studio Apart"};
			if(propertyTypeSpinner.getSelectedItemPosition()==0){
				if(StringUtilities.containsInArray(restrictedPropertyArray, (String)propertyTypeOptionsSpinner.getSelectedItem())){
					CommonUtility.setEditTextValue(AddPropertyActivity.this,"",R.id.bedroomsEditText);
					CommonUtility.setEditTextValue(AddPropertyActivity.this,"",R.id.bathroomsEditText);
					CommonUtility.setEditTextValue(AddPropertyActivity.this,"",R.id.bhkEditText);
					CommonUtility.showHideView(AddPropertyActivity.this,R.id.llbhkcontainerforbuttons,false);
					CommonUtility.showHideView(AddPropertyActivity.this,R.id.tvnumberofbhk,false);
				}else{
					CommonUtility.showHideView(AddPropertyActivity.this,R.id.llbhkcontainerforbuttons,true);
					CommonUtility.showHideView(AddPropertyActivity.this,R.id.tvnumberofbhk,true);
				}
			}else{
				CommonUtility.setEditTextValue(AddPropertyActivity.this,"",R.id.bedroomsEditText);
				CommonUtility.setEditTextValue(AddPropertyActivity.this,"",R.id.bathroomsEditText);
				CommonUtility.setEditTextValue(AddPropertyActivity.this,"",R.id.bhkEditText);				
			}
			// Options that take floor details show both floor spinners and their labels; for
			// example, "Shop" shows them and "Plot" hides them. Their visibility decides in
			// saveProperty whether the floor values are checked and sent.
			if((propertyTypeOptionsSpinner.getSelectedItem().equals("Apartment/Flat"))
					||(propertyTypeOptionsSpinner.getSelectedItem().equals("Independent Floor"))
					||(propertyTypeOptionsSpinner.getSelectedItem().equals("Service/Studio Apart")) 
					||(propertyTypeOptionsSpinner.getSelectedItem().equals("Office"))
					||(propertyTypeOptionsSpinner.getSelectedItem().equals("Business Centre")) 
					||(propertyTypeOptionsSpinner.getSelectedItem().equals("Shop")) 
					||(propertyTypeOptionsSpinner.getSelectedItem().equals("Showroom")) 
					||(propertyTypeOptionsSpinner.getSelectedItem().equals("Office Furnished"))
					||(propertyTypeOptionsSpinner.getSelectedItem().equals("Office Non-Furnished"))){
				_totalfloorSpinner.setVisibility(View.VISIBLE);
				_floorNumberSpinner.setVisibility(View.VISIBLE);
				CommonUtility.showHideView(AddPropertyActivity.this,R.id.tvtotalfloors,true);
				CommonUtility.showHideView(AddPropertyActivity.this,R.id.tvfloornumber,true);
				
			}else{
				_totalfloorSpinner.setVisibility(View.GONE);
				_floorNumberSpinner.setVisibility(View.GONE);
				CommonUtility.showHideView(AddPropertyActivity.this,R.id.tvtotalfloors,false);
				CommonUtility.showHideView(AddPropertyActivity.this,R.id.tvfloornumber,false);			}
		}else if(parent.getId()==R.id.availableForSpinner){
			// Position 0 (Sell) labels the price per square feet and position 1 (Rent) labels it
			// as monthly rent; the label and the hint change together.
			if(availableForSpinner.getSelectedItemPosition()==0){
			TextView13.setText("Price per square feet");
			priceEditText.setHint("Price per square feet");
			}if(availableForSpinner.getSelectedItemPosition()==1){
				TextView13.setText("Rent amount per month");
				priceEditText.setHint("Rent amount per month");
			}
		}
	}
	/**
	 * Nothing needs resetting when a spinner loses its selection, so the form stays as it is.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	/**
	 * Returns the parent activity when this one is embedded in another, and otherwise this
	 * activity.
	 */
	private Context getDialogContext() {
		Context context;
		if (getParent() != null) {
			context = getParent();
		} else {
			context = this;
		}
		return context;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_ask_for_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_save:
				saveProperty();
			break;
		case R.id.action_cancel:
			finish();
			break;

		// responsible for drawer toggle
		case android.R.id.home: {
			// android.R.id.home is the home button that onCreate enabled on the action bar; here
			// it opens the drawer if closed and closes it if open.
			if (drawer_layout.isDrawerOpen(mDrawer)) {
				drawer_layout.closeDrawer(mDrawer);
			} else {
				drawer_layout.openDrawer(mDrawer);
			}
		}
			break;
		case R.id.home:
			Intent intent=new Intent(AddPropertyActivity.this,ProjectDashboardActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP returns to a dashboard instance already in the task, closing
			// the activities above it, instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.my_prop:
			break;
		case R.id.my_favorites:
			break;
			
		case R.id.menu_settings:
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	
	/**
	 * Checks required fields in the order title, area, price, address and stops at the first blank
	 * one. Text of only spaces counts as blank because it is trimmed. For a blank area, price or
	 * address it also expands lladdressinfo if that section is collapsed.
	 */
	void saveProperty(){
		if (titleEditText.getText().toString().trim().equals("")) {
			titleEditText.requestFocus();
			CommonUtility.showAlert(AddPropertyActivity.this,
					"Error Message","Title should not be blank.");
		}
		else if (areaEditText.getText().toString().trim().equals("")) {
			areaEditText.requestFocus();
			CommonUtility.showAlert(AddPropertyActivity.this,
					"Error Message","Area should not be blank.");
			if(lladdressinfo.getVisibility()==View.GONE){
				lladdressinfo.setVisibility(View.VISIBLE);
			}
		}
		else if (priceEditText.getText().toString().trim().equals("")) {
			priceEditText.requestFocus();
			CommonUtility.showAlert(AddPropertyActivity.this,
					"Error Message","Price should not be blank.");
			if(lladdressinfo.getVisibility()==View.GONE){
				lladdressinfo.setVisibility(View.VISIBLE);
			}
		}
		else if (addressEditText.getText().toString().trim().equals("")) {
			addressEditText.requestFocus();
			CommonUtility.showAlert(AddPropertyActivity.this,
					"Error Message","Address should not be blank.");
			if(lladdressinfo.getVisibility()==View.GONE){
				lladdressinfo.setVisibility(View.VISIBLE);
			}
		}else{
			Log.d("Crm","propertyTypes : "+propertyTypeSpinner.getSelectedItem());
			Log.d("Crm","availableFor : "+availableForSpinner.getSelectedItem());
			
			// Position + 1 as text: Residential gives "1", Commercial "2" and Agriculture "3".
			String propert_type =""+(propertyTypeSpinner.getSelectedItemPosition()+1);
			String available_for;
			// Any selection other than "Sell" is sent as "Rent".
			if(((String)availableForSpinner.getSelectedItem()).equals("Sell")){
				available_for="Sell";
			}else{
				available_for="Rent";
			}
			// Stays empty unless a residential or commercial option supplies a pto_id.
			String project_type_option ="";
			// The pto_id comes from the option list that matches the type: the residential list
			// for position 0, the commercial list for position 1. Agriculture has no options.
			if(propertyTypeSpinner.getSelectedItemPosition()==0){
				project_type_option=CommonUtility.getSpinnerValueFromArrayList(propertyTypeOptionsSpinner, residentialPropertyArray,"pto_id");				
			}else if(propertyTypeSpinner.getSelectedItemPosition()==1){
				project_type_option=CommonUtility.getSpinnerValueFromArrayList(propertyTypeOptionsSpinner, commercialPropertyArray,"pto_id");
			}
			
			// Opened again for the two city lookups below and closed once the pairs are built.
			mDbHelper=new DBAdapter(this);
			mDbHelper.open();
		    // A new list each time, so fields from an earlier attempt are not carried over.
		    nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("title",titleEditText.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("sub_title",subTitleEditText.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("description",descriptionEditText.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("address",addressEditText.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("no_of_bedroom",bedroomsEditText.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("no_of_bathroom",bathroomsEditText.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("area",areaEditText.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("proximity_landmarks",landmarkEditText.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("price",priceEditText.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("bhk",bhkEditText.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("owner_name",ownerNameEditText.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("facing",facingEditText.getText().toString().trim()));			
			// The city id comes from the stored user city, and locality is the name DBAdapter
			// returns for that same id.
			nameValuePairs.add(new BasicNameValuePair("city_id",String.valueOf(mDbHelper.getUserCity())));
			nameValuePairs.add(new BasicNameValuePair("propert_type",propert_type));
			nameValuePairs.add(new BasicNameValuePair("project_type_option",project_type_option));
			nameValuePairs.add(new BasicNameValuePair("available_for",available_for));
			nameValuePairs.add(new BasicNameValuePair("locality",mDbHelper.getCityNameById(String.valueOf(mDbHelper.getUserCity()))));
			nameValuePairs.add(new BasicNameValuePair("project_society",""));
			// Fixed values: a constant state_id, empty strings for fields the form does not
			// collect, is_negotiable "0", and no image name.
			nameValuePairs.add(new BasicNameValuePair("state_id","31"));
			nameValuePairs.add(new BasicNameValuePair("furnished_status",""));
			nameValuePairs.add(new BasicNameValuePair("age_of_construction",""));
			nameValuePairs.add(new BasicNameValuePair("new_resale",""));
			nameValuePairs.add(new BasicNameValuePair("ownership",""));
			// Unlike the other text fields, amenities is sent without trimming.
			nameValuePairs.add(new BasicNameValuePair("amenities",aminitiesEditText.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("is_negotiable","0"));
			nameValuePairs.add(new BasicNameValuePair("imagename",""));
			mDbHelper.close();
			
			// Floor values are checked and sent only while the floor spinners are visible. For
			// example, total 5 and floor 7 fails because 7 > 5 and aborts before any request,
			// while total 1 and floor 0 passes. parseInt cannot fail here because both spinners
			// hold only digit strings.
			if(_totalfloorSpinner.getVisibility()==View.VISIBLE){
				if(Integer.parseInt((String)_floorNumberSpinner.getSelectedItem())>Integer.parseInt((String)_totalfloorSpinner.getSelectedItem())){
					CommonUtility.showAlert(AddPropertyActivity.this, "Error !!!", "Number of floor must be lower or equal to total floors");
					return;
				}
				nameValuePairs.add(new BasicNameValuePair("total_floor",_totalfloorSpinner.getSelectedItem().toString()));
				nameValuePairs.add(new BasicNameValuePair("floor_no",_floorNumberSpinner.getSelectedItem().toString()));
			}else{
				nameValuePairs.add(new BasicNameValuePair("total_floor",""));
				nameValuePairs.add(new BasicNameValuePair("floor_no",""));
			}
			nameValuePairs.add(new BasicNameValuePair("added_by",CommonUtility.getUserId(AddPropertyActivity.this)));
			Log.d("Crm","params "+nameValuePairs.toString());
			// Without a network connection the request is not started and the user is told to
			// connect.
			if (CommonUtility.isNetworkAvailable(AddPropertyActivity.this)) {
				new AddPropertyTask().execute();
			} else {
				CommonUtility.showAlert(AddPropertyActivity.this, "Message",
						"Please connect to internet to add project.");
			}
		}
	}
	/**
	 * Shows a dialog, posts the form in the background, then dismisses the dialog and tells the
	 * user whether the web service added the property.
	 */
	public class AddPropertyTask extends AsyncTask<String,String,String>{
		/**
		 * Set by doInBackground and read by onPostExecute. AsyncTask runs these in that order, and
		 * the background results are visible on the UI thread.
		 */
		JSONObject jsonObject;
		JSONArray _jsonArray;
		boolean _returnedValue;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the UI thread before the request and stored in the shared progressBar
			// field so onPostExecute can dismiss it.
			progressBar=new ProgressDialog(AddPropertyActivity.this);
			progressBar.setMessage("Loading...");
			progressBar.show();
		}
		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread and posts the nameValuePairs that saveProperty just built.
			// The response is passed back through jsonObject, and the null return value is not
			// used.
			jsonObject =webserviceClass.callWebservice(AddPropertyActivity.this,"addproperty",nameValuePairs);/*fetching
			JSONObject from the web service*/
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);			
			progressBar.dismiss();
			// Success needs a response whose "result" is 1; optInt gives 0 for a missing key, so a
			// missing key counts as failure. On success the server's own message is shown.
			if (jsonObject != null && jsonObject.optInt("result") == 1) {
				CommonUtility.showAlert(AddPropertyActivity.this, "Message", jsonObject.optString("message"));
			} else {
				CommonUtility.showAlert(AddPropertyActivity.this, "Error !!!", "Property could not be added. Please try again.");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnbhkany:
			changeButtonColor(1);
			break;
		case R.id.btnbhkoneplus:
			changeButtonColor(2);
			break;
		case R.id.btnbhktwoplus:
			changeButtonColor(3);
			break;
		case R.id.btnbhkthreeplus:
			changeButtonColor(4);
			break;
		case R.id.btnbhkfourplus:
			changeButtonColor(5);
			break;
		case R.id.btnbhkfiveplus:
			changeButtonColor(6);
			break;

		case R.id.rlmorecontainer:
			if(lladdressinfo.getVisibility()==View.GONE){
				lladdressinfo.setVisibility(View.VISIBLE);
				// Scrolls to the bottom so the section that just opened comes into view.
				scrollView1.fullScroll(ScrollView.FOCUS_DOWN);
			}else{
				lladdressinfo.setVisibility(View.GONE);
			}
		default:
			break;
		}
	}
	/**
	 * Highlights one BHK button and resets the other five to the bordered style; value 1 means
	 * btnbhkany and 6 means btnbhkfiveplus, and other values change nothing. Only backgrounds
	 * change; saveProperty takes the bhk value from bhkEditText.
	 */
	private void changeButtonColor(int _value) {
		switch (_value) {
		case 1:
			btnbhkany.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selected_for_bhk));
			btnbhkoneplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhktwoplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhkthreeplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhkfourplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhkfiveplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			break;
		case 2:
			btnbhkany.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhkoneplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selected_for_bhk));
			btnbhktwoplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhkthreeplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhkfourplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhkfiveplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			break;
		case 3:
			btnbhkany.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhkoneplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhktwoplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selected_for_bhk));
			btnbhkthreeplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhkfourplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhkfiveplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			break;
		case 4:
			btnbhkany.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhkoneplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhktwoplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhkthreeplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selected_for_bhk));
			btnbhkfourplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhkfiveplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			break;
		case 5:
			btnbhkany.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhkoneplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhktwoplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhkthreeplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhkfourplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selected_for_bhk));
			btnbhkfiveplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			break;
		case 6:
			btnbhkany.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhkoneplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhktwoplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhkthreeplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhkfourplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_border));
			btnbhkfiveplus.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selected_for_bhk));
			break;
		default:
			break;
		}
		
	}
}
