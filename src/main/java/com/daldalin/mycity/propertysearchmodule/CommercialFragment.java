/*
 * Builds a search form for commercial property with a buy/rent toggle, a square-foot area range
 * and a budget range, each range shown as a pair of min and max spinners. onCreateView registers
 * this fragment as the listener on every spinner and on both toggle containers. It then selects
 * sell, so both budget spinners hold the sale list, and fills both area spinners from one
 * square-foot list. Picking a minimum area or budget swaps in a max adapter that holds only the
 * entries from that minimum onward. The integer flag written by the toggle methods tells
 * onItemSelected whether to cut that tail from the sale list or the rent list.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldalin.mycity.R;

import java.util.ArrayList;
import java.util.List;

public class CommercialFragment extends Fragment implements OnClickListener, OnItemSelectedListener {
	View rootView;
	EditText etcityinteriorlocation;
	Spinner typeofpropertiesspinner, spinnerminarea, spinnermaxarea, spinnerminbudget, spinnermaxbudget;
	ArrayAdapter<String> minArea, maxArea;
	ArrayAdapter<String> adapterForMinMaxBudgetForSell, maxBudgetSubListAdapterForSell, adapterForMinMaxBudgetForRent, maxBudgetSubListAdapterForRent;

	RelativeLayout rlsellContainer, rlrentContainer;
	TextView tvBuy, tvRent;

	/**
	 * Backing lists for the adapters. Toggling rebuilds the rent or sell list as a new list, and
	 * onItemSelected slices whichever one is loaded, using the min spinner's position.
	 */
	List<String> _spinnerItemForMinSQFT, _spinnerItemForMaxSQFT, _spinnerItemForRent, _spinnerItemForSell;
	/**
	 * 0 for sell and 1 for rent. It is written by the two toggle methods and read only in
	 * onItemSelected.
	 */
	int _selectionforRentAndSell = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.commercial_fragment, container, false);
		etcityinteriorlocation = (EditText)rootView.findViewById(R.id.etcityinteriorlocation);
		typeofpropertiesspinner = (Spinner)rootView.findViewById(R.id.typeofpropertiesspinner);
		typeofpropertiesspinner.setOnItemSelectedListener(this);

		spinnerminarea = (Spinner)rootView.findViewById(R.id.spinnerminarea);
		spinnerminarea.setOnItemSelectedListener(this);

		spinnermaxarea = (Spinner)rootView.findViewById(R.id.spinnermaxarea);
		spinnermaxarea.setOnItemSelectedListener(this);

		spinnerminbudget = (Spinner)rootView.findViewById(R.id.spinnerminbudget);
		spinnerminbudget.setOnItemSelectedListener(this);

		spinnermaxbudget = (Spinner)rootView.findViewById(R.id.spinnermaxbudget);
		spinnermaxbudget.setOnItemSelectedListener(this);

		rlsellContainer = (RelativeLayout)rootView.findViewById(R.id.rlsellContainer);
		rlsellContainer.setOnClickListener(this);
		rlrentContainer = (RelativeLayout)rootView.findViewById(R.id.rlrentContainer);
		rlrentContainer.setOnClickListener(this);

		tvBuy = (TextView)rootView.findViewById(R.id.tvBuy);
		tvRent = (TextView)rootView.findViewById(R.id.tvRent);
		// Must follow the lookups of tvBuy and tvRent, which it styles. It also creates
		// _spinnerItemForSell before any min-budget selection slices it.
		makeSellSelected();
		squareFeetSpinnerFill();
		return rootView;
	}

	/**
	 * Builds 40 entries in steps of 250, from "250 Sqft." to "10000 Sqft.". Integer arithmetic
	 * keeps every value exact. Both spinners share this adapter until a min area is chosen.
	 */
	private void squareFeetSpinnerFill() {
		_spinnerItemForMinSQFT = new ArrayList<String>();
		int _initialSQFT = 0;
		for(int i = 0; i<40; i++) {
			_initialSQFT = _initialSQFT + 250;
			_spinnerItemForMinSQFT.add(String.valueOf(_initialSQFT+" Sqft."));
		}

		minArea = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, _spinnerItemForMinSQFT);
		minArea.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerminarea.setAdapter(minArea);
		spinnermaxarea.setAdapter(minArea);
	}

	/**
	 * Loads the sale budgets and sets the flag to 0. The containers take the buy_bg and rent_bg
	 * drawables the other way round from makeRentSelected, which marks the active side.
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
	 * Loads the rent budgets, sets the flag to 1 and swaps the container drawables; the text
	 * styling matches makeSellSelected.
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
	 * Produces 29 entries: "<5000", nothing at i 0, then 10000 to 50000 in steps of 5000 for i 1
	 * to 9, and 60000 to 90000 in steps of 10000 for i 10 to 13. After that come 1 to 15 lacs for
	 * i 14 to 28, and i 29 adds nothing. Example: at i 10, 50000 + 10000 gives "60000".
	 */
	private void fillAdapterToSpinnerOfRent() {
		_spinnerItemForRent = new ArrayList<String>();
		int _startingAmount = 5000;
		int _amountInLakh = 0;
		_spinnerItemForRent.add("<5000");
		for(int i = 0; i<30; i++) {
			if(i > 0 && i < 10) {
				_startingAmount = _startingAmount + 5000;
				_spinnerItemForRent.add(_spinnerItemForRent.size(), String.valueOf(_startingAmount));
			}
			if(i >= 10 && i < 14) {
				_startingAmount = _startingAmount + 10000;
				_spinnerItemForRent.add(_spinnerItemForRent.size(), String.valueOf(_startingAmount));
			}
			if(i >= 14 && i < 29) {
				_amountInLakh = _amountInLakh + 1;
				_spinnerItemForRent.add(_spinnerItemForRent.size(), String.valueOf(_amountInLakh+" lacs"));
			}
		}
		adapterForMinMaxBudgetForRent = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, _spinnerItemForRent);
		adapterForMinMaxBudgetForRent.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerminbudget.setAdapter(adapterForMinMaxBudgetForRent);
		spinnermaxbudget.setAdapter(adapterForMinMaxBudgetForRent);
	}

	/**
	 * Produces 29 entries: "5 lacs", then "10 lacs" at i 0, 20 to 90 lacs for i 1 to 8, and crores
	 * from 1.0 to 10.0 in steps of 0.5 for i 9 to 27. Steps of 0.5 are exact in float, so the
	 * labels read 1.0, 1.5 and so on.
	 */
	private void fillAdapterToSpinnerOfSell() {
		_spinnerItemForSell = new ArrayList<String>();
		int _startingAmount = 10;
		float _startingAmountInCrores = (float) 0.5;
		_spinnerItemForSell.add("5 lacs");
		for(int i = 0; i<28; i++) {
			if(i == 0) {
				_spinnerItemForSell.add(_spinnerItemForSell.size(), String.valueOf(_startingAmount+" lacs"));
			}
			if(i > 0 && i < 9) {
				_startingAmount = _startingAmount + 10;
				_spinnerItemForSell.add(_spinnerItemForSell.size(), String.valueOf(_startingAmount+" lacs"));
			}
			if(i > 8 && i <= 28) {
				_startingAmountInCrores = (float) (_startingAmountInCrores + 0.5);
				_spinnerItemForSell.add(_spinnerItemForSell.size(), String.valueOf(_startingAmountInCrores+" crores"));
			}
		}
		adapterForMinMaxBudgetForSell = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, _spinnerItemForSell);
		adapterForMinMaxBudgetForSell.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerminbudget.setAdapter(adapterForMinMaxBudgetForSell);
		spinnermaxbudget.setAdapter(adapterForMinMaxBudgetForSell);
	}
	/**
	 * Only the min area and min budget spinners are acted on. Every other spinner's selection
	 * falls through the switch.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		switch(arg0.getId()) {
		case R.id.spinnerminarea:
			// The max area list becomes the tail from the chosen min onward. With "1000 Sqft." at
			// position 3 chosen, the max spinner lists 37 entries from 1000 to 10000 Sqft.
			maxArea = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, _spinnerItemForMinSQFT.subList(spinnerminarea.getSelectedItemPosition(), _spinnerItemForMinSQFT.size()));
			maxArea.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnermaxarea.setAdapter(maxArea);
			break;
		case R.id.spinnerminbudget:
			// Both budget lists have 29 entries here, but the same position maps to different
			// amounts, so the flag must match the list the min spinner shows.
			if(_selectionforRentAndSell == 0) {
				maxBudgetSubListAdapterForSell = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, _spinnerItemForSell.subList(spinnerminbudget.getSelectedItemPosition(), _spinnerItemForSell.size()));
				maxBudgetSubListAdapterForSell.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnermaxbudget.setAdapter(maxBudgetSubListAdapterForSell);
			}
			else {
				maxBudgetSubListAdapterForRent = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, _spinnerItemForRent.subList(spinnerminbudget.getSelectedItemPosition(), _spinnerItemForRent.size()));
				maxBudgetSubListAdapterForRent.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnermaxbudget.setAdapter(maxBudgetSubListAdapterForRent);
			}
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Clicking a container rebuilds both budget adapters, so the max budget again shows its full
	 * list.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.rlsellContainer:
			makeSellSelected();
			break;
		case R.id.rlrentContainer:
			makeRentSelected();
			break;
		}
	}
}
