/*
 * Builds the residential property search form and keeps its choices consistent with each other.
 * onCreateView inflates the layout, registers this fragment as the click and selection listener on
 * every control, starts in sell mode and fills the area spinners. Sell or rent mode is held in
 * _selectionforRentAndSell, and the budget spinners are refilled each time the mode changes. When
 * a minimum area or budget is picked, onItemSelected rebuilds the matching maximum spinner so it
 * offers only values from that minimum upward. The bedroom buttons act as a single-choice group
 * that records the pick in size.
 */
package com.daldalin.mycity.propertysearchmodule;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldalin.mycity.R;
import com.daldalin.mycity.database.DBAdapter;

import java.util.ArrayList;
import java.util.List;

public class ResidentialFragment extends Fragment implements OnClickListener,
		OnItemSelectedListener {
	View rootView;
	Button btnbhkany, btnbhkoneplus, btnbhktwoplus, btnbhkthreeplus,
			btnbhkfourplus, btnbhkfiveplus;
	EditText etcityinteriorlocation;
	Spinner typeofpropertiesspinner, spinnerminarea, spinnermaxarea,
			spinnerminbudget, spinnermaxbudget;
	ArrayAdapter<String> minArea, maxArea, adapterForMinMaxBudgetForRent,
			adapterForMinMaxBudgetForSell, maxBudgetSubListAdapterForRent,
			maxBudgetSubListAdapterForSell;
	/**
	 * Backing lists for the spinner adapters; onItemSelected takes sub-lists of these, so each
	 * must be filled before its spinner can fire a selection.
	 */
	List<String> _spinnerItemForMinSQFT, _spinnerItemForMaxSQFT, _spinnerItemForRent, _spinnerItemForSell;
	RelativeLayout rlsellContainer, rlrentContainer;
	TextView tvBuy,tvRent;
	/**
	 * Bedroom choice as text: empty for "any", otherwise "1" to "5"; it stays null until a bedroom
	 * button is clicked.
	 */
	String size;
	DBAdapter _adapter;
	/**
	 * Buy/rent mode: 0 means sell lists are loaded, 1 means rent lists; onItemSelected uses it to
	 * choose which list to slice for the maximum budget.
	 */
	int _selectionforRentAndSell = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every view lookup must finish before the two fill calls below, because those calls touch
		// the containers, text views and spinners found here.
		rootView = inflater.inflate(R.layout.residential_fragment, container,
				false);
		etcityinteriorlocation = (EditText) rootView
				.findViewById(R.id.etcityinteriorlocation);
		typeofpropertiesspinner = (Spinner) rootView
				.findViewById(R.id.typeofpropertiesspinner);
		typeofpropertiesspinner.setOnItemSelectedListener(this);

		spinnerminarea = (Spinner) rootView.findViewById(R.id.spinnerminarea);
		spinnerminarea.setOnItemSelectedListener(this);
		spinnermaxarea = (Spinner) rootView.findViewById(R.id.spinnermaxarea);
		spinnermaxarea.setOnItemSelectedListener(this);
		spinnerminbudget = (Spinner) rootView.findViewById(R.id.spinnerminbudget);
		spinnerminbudget.setOnItemSelectedListener(this);
		spinnermaxbudget = (Spinner) rootView.findViewById(R.id.spinnermaxbudget);
		spinnermaxbudget.setOnItemSelectedListener(this);
		
		btnbhkany = (Button) rootView.findViewById(R.id.btnbhkany);
		btnbhkany.setOnClickListener(this);
		btnbhkoneplus = (Button) rootView.findViewById(R.id.btnbhkoneplus);
		btnbhkoneplus.setOnClickListener(this);
		btnbhktwoplus = (Button) rootView.findViewById(R.id.btnbhktwoplus);
		btnbhktwoplus.setOnClickListener(this);
		btnbhkthreeplus = (Button) rootView.findViewById(R.id.btnbhkthreeplus);
		btnbhkthreeplus.setOnClickListener(this);
		btnbhkfourplus = (Button) rootView.findViewById(R.id.btnbhkfourplus);
		btnbhkfourplus.setOnClickListener(this);
		btnbhkfiveplus = (Button) rootView.findViewById(R.id.btnbhkfiveplus);
		btnbhkfiveplus.setOnClickListener(this);

		rlsellContainer = (RelativeLayout) rootView.findViewById(R.id.rlsellContainer);
		rlsellContainer.setOnClickListener(this);
		rlrentContainer = (RelativeLayout) rootView.findViewById(R.id.rlrentContainer);
		rlrentContainer.setOnClickListener(this);
		tvBuy= (TextView)rootView.findViewById(R.id.tvBuy);
		tvRent= (TextView)rootView.findViewById(R.id.tvRent);
	
		// Sell mode is the default, so the budget spinners start with the sell price list.
		makeSellSelected();
		squareFeetSpinnerFill();
		return rootView;
	}

	/**
	 * Fills the area list with 40 steps of 250: 250, 500, ... 10000 Sqft.
	 */
	private void squareFeetSpinnerFill() {
		_spinnerItemForMinSQFT = new ArrayList<String>();
		int _initialSQFT = 0;

		// Adding before appending means the list starts at 250, not 0; after 40 rounds the last
		// value is 40 * 250 = 10000.
		for (int i = 0; i < 40; i++) {
			_initialSQFT = _initialSQFT + 250;
			_spinnerItemForMinSQFT.add(String.valueOf(_initialSQFT) + " Sqft.");
		}
		// initializing the adapter for minimum Square Feet
		minArea = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item,
				_spinnerItemForMinSQFT);
		minArea.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// Both spinners share one adapter at first; a later pick on the minimum spinner gives the
		// maximum spinner its own narrowed adapter.
		spinnerminarea.setAdapter(minArea);
		spinnermaxarea.setAdapter(minArea);
	}

	/**
	 * Switches to sell mode by loading the sell price list and giving the sell container the
	 * buy_bg background and the rent container rent_bg.
	 */
	private void makeSellSelected() {
		fillAdapterToSpinnerOfSell();
		_selectionforRentAndSell = 0;
		rlsellContainer.setBackgroundResource(R.drawable.buy_bg);
		rlrentContainer.setBackgroundResource(R.drawable.rent_bg);
		tvBuy.setBackgroundColor(Color.TRANSPARENT);
		tvRent.setBackgroundColor(Color.TRANSPARENT);
		tvBuy.setTextColor(Color.WHITE);
		tvRent.setTextColor(Color.WHITE);
	}

	/**
	 * Mirror of makeSellSelected: loads the rent price list, sets the flag to 1 and swaps the two
	 * container backgrounds.
	 */
	private void makeRentSelected() {
		fillAdapterToSpinnerOfRent();
		_selectionforRentAndSell = 1;
		rlsellContainer.setBackgroundResource(R.drawable.rent_bg);
		rlrentContainer.setBackgroundResource(R.drawable.buy_bg);
		tvRent.setBackgroundColor(Color.TRANSPARENT);
		tvBuy.setBackgroundColor(Color.TRANSPARENT);
		tvBuy.setTextColor(Color.WHITE);
		tvRent.setTextColor(Color.WHITE);
	}

	/**
	 * Builds 29 rent amounts: "<5000", then 10000 to 50000 in 5000 steps, 60000 to 90000 in 10000
	 * steps, then "1 lacs" to "15 lacs".
	 */
	private void fillAdapterToSpinnerOfRent() {
		_spinnerItemForRent = new ArrayList<String>();
		_spinnerItemForRent.add("<5000");
		int i = 0;
		int j = 0;
		int _startingAmount = 5000;
		for (i = 0; i < 30; i++) {
			// i == 0 matches no branch, so the first added value is 5000 + 5000 = 10000; i runs
			// 1..9 here, which gives 9 values ending at 50000.
			if (i > 0 && i < 10) {
				_startingAmount = _startingAmount + 5000;
				_spinnerItemForRent.add(_spinnerItemForRent.size(),
						String.valueOf(_startingAmount));
			}
			// Four rounds (i = 10..13) continue from 50000 in 10000 steps: 60000, 70000, 80000,
			// 90000.
			if (i >= 10 && i < 14) {
				_startingAmount = _startingAmount + 10000;
				_spinnerItemForRent.add(_spinnerItemForRent.size(),
						String.valueOf(_startingAmount));
			}
			// Fifteen rounds (i = 14..28) number the lac entries by j, from 1 to 15; i == 29 adds
			// nothing.
			if (i >= 14 && i < 29) {
				j++;
				_spinnerItemForRent.add(_spinnerItemForRent.size(),
						String.valueOf(j) + " lacs");
			}
		}
		adapterForMinMaxBudgetForRent = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item,
				_spinnerItemForRent);
		adapterForMinMaxBudgetForRent.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerminbudget.setAdapter(adapterForMinMaxBudgetForRent);
		spinnermaxbudget.setAdapter(adapterForMinMaxBudgetForRent);

	}

	/**
	 * Builds 29 sale amounts: "5 lacs", 10 to 90 lacs in steps of 10, then 1.0 to 10.0 crores in
	 * steps of 0.5.
	 */
	private void fillAdapterToSpinnerOfSell() {
		_spinnerItemForSell = new ArrayList<String>();

		_spinnerItemForSell.add("5 lacs");
		int i = 0;
		int _startingAmount = 10;
		float _startingAmountInCrores = 0.5f;
		for (i = 0; i < 28; i++) {
			// The first round adds the starting 10 lacs unchanged; the next branch adds 10 before
			// each of its appends.
			if (i == 0) {
				_spinnerItemForSell.add(_spinnerItemForSell.size(),
						String.valueOf(_startingAmount + " lacs"));
			}
			// Rounds i = 1..8 give 20, 30, ... 90 lacs.
			if (i > 0 && i < 9) {
				_startingAmount = _startingAmount + 10;
				_spinnerItemForSell.add(_spinnerItemForSell.size(),
						String.valueOf(_startingAmount + " lacs"));
			}
			// The loop stops at i = 27, so this runs for i = 9..27 (19 rounds): 0.5 plus 19 * 0.5
			// ends at 10.0 crores. The float prints with one decimal, as in "1.5 crores".
			if (i > 8 && i <= 28) {
				_startingAmountInCrores = (float) (_startingAmountInCrores + 0.5);
				_spinnerItemForSell.add(_spinnerItemForSell.size(),
						String.valueOf(_startingAmountInCrores + " crores"));
			}

		}

		adapterForMinMaxBudgetForSell = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item,
				_spinnerItemForSell);
		adapterForMinMaxBudgetForSell.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerminbudget.setAdapter(adapterForMinMaxBudgetForSell);
		spinnermaxbudget.setAdapter(adapterForMinMaxBudgetForSell);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A database helper is created here with the host activity as its context; getActivity()
		// can return an activity only once the fragment is attached.
		_adapter = new DBAdapter(getActivity());

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Only the two minimum spinners cause any work; choices on the other spinners reach the
	 * default branch and change nothing.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.spinnerminarea:
			// Example: picking 1000 Sqft (position 3) gives the maximum spinner the items from
			// 1000 up to 10000 Sqft. subList returns a view over the full list, which must not
			// change size while this adapter uses it.
			maxArea = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_dropdown_item,
					_spinnerItemForMinSQFT.subList(
							spinnerminarea.getSelectedItemPosition(),
							_spinnerItemForMinSQFT.size()));
			maxArea.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnermaxarea.setAdapter(maxArea);
			break;
		case R.id.spinnerminbudget:
			// The mode flag selects which list the minimum position is read against, so the
			// narrowed maximum list shows prices of the mode that is loaded.
			if (_selectionforRentAndSell == 0) {
				maxBudgetSubListAdapterForSell = new ArrayAdapter<String>(
						getActivity(),
						android.R.layout.simple_spinner_dropdown_item,
						_spinnerItemForSell.subList(
								spinnerminbudget.getSelectedItemPosition(),
								_spinnerItemForSell.size()));
				maxBudgetSubListAdapterForSell.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnermaxbudget.setAdapter(maxBudgetSubListAdapterForSell);
			} else {
				maxBudgetSubListAdapterForRent = new ArrayAdapter<String>(
						getActivity(),
						android.R.layout.simple_spinner_dropdown_item,
						_spinnerItemForRent.subList(
								spinnerminbudget.getSelectedItemPosition(),
								_spinnerItemForRent.size()));
				maxBudgetSubListAdapterForRent.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnermaxbudget.setAdapter(maxBudgetSubListAdapterForRent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Bedroom buttons pass their count (0 for "any") to changeButtonColor; the two containers
	 * switch between sell and rent modes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnbhkany:
			changeButtonColor(0);
			break;
		case R.id.btnbhkoneplus:
			changeButtonColor(1);
			break;
		case R.id.btnbhktwoplus:
			changeButtonColor(2);
			break;
		case R.id.btnbhkthreeplus:
			changeButtonColor(3);
			break;
		case R.id.btnbhkfourplus:
			changeButtonColor(4);
			break;
		case R.id.btnbhkfiveplus:
			changeButtonColor(5);
			break;
		case R.id.rlsellContainer:
			makeSellSelected();
			break;
		case R.id.rlrentContainer:
			makeRentSelected();
			break;
		default:
			break;
		}

	}

	/**
	 * Highlights the button for _value with btn_selected_for_bhk, gives the other five
	 * button_with_border, and stores the choice in size. Any value outside 0 to 5 changes nothing.
	 */
	private void changeButtonColor(int _value) {
		switch (_value) {
		case 0:
			// An empty string stands for no bedroom limit, which keeps it distinct from the
			// numeric choices.
			size="";
			btnbhkany.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_selected_for_bhk));
			btnbhkoneplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhktwoplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhkthreeplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhkfourplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhkfiveplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			break;
		case 1:
			size="1";
			btnbhkany.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhkoneplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_selected_for_bhk));
			btnbhktwoplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhkthreeplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhkfourplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhkfiveplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			break;
		case 2:
			size="2";
			btnbhkany.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhkoneplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhktwoplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_selected_for_bhk));
			btnbhkthreeplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhkfourplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhkfiveplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			break;
		case 3:
			size="3";
			btnbhkany.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhkoneplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhktwoplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhkthreeplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_selected_for_bhk));
			btnbhkfourplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhkfiveplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			break;
		case 4:
			size="4";
			btnbhkany.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhkoneplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhktwoplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhkthreeplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhkfourplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_selected_for_bhk));
			btnbhkfiveplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			break;
		case 5:
			size="5";
			btnbhkany.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhkoneplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhktwoplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhkthreeplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhkfourplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_with_border));
			btnbhkfiveplus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_selected_for_bhk));
			break;
		default:
			break;
		}

	}

}
