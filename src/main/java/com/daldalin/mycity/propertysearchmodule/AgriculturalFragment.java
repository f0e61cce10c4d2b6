/*
 * Builds a search form for agricultural land with a buy/rent toggle, an acreage range and a budget
 * range, each range shown as a pair of min and max spinners. onCreateView registers this fragment
 * as the listener on every spinner and on both toggle containers. It then selects sell, which
 * loads the sale budget list into both budget spinners, and fills both area spinners from one
 * acreage list. Choosing a minimum area or budget replaces the matching max spinner's adapter with
 * the tail of the same list, starting at the chosen entry, so the max choices never begin below
 * the min. The buy/rent flag, written by the toggle methods and read in onItemSelected, decides
 * which budget list that tail is cut from.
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

public class AgriculturalFragment extends Fragment implements OnClickListener, OnItemSelectedListener {
	View rootView;
	EditText etcityinteriorlocation;
	Spinner typeofpropertiesspinner, spinnerminarea, spinnermaxarea, spinnerminbudget, spinnermaxbudget;
	ArrayAdapter<String> minArea, maxArea;
	ArrayAdapter<String> adapterForMinMaxBudgetForSell, maxBudgetSubListAdapterForSell, adapterForMinMaxBudgetForRent, maxBudgetSubListAdapterForRent;

	RelativeLayout rlsellContainer, rlrentContainer;
	TextView tvBuy, tvRent;

	/**
	 * Backing lists for the adapters. The rent and sell lists are rebuilt as new lists on each
	 * toggle, and onItemSelected slices the current one by position, so the min spinner's index
	 * must refer to the list that is loaded.
	 */
	List<String> _spinnerItemForMinSQFT, _spinnerItemForMaxSQFT, _spinnerItemForRent, _spinnerItemForSell;
	/**
	 * 0 while sell is active and 1 while rent is active. It is set by makeSellSelected and
	 * makeRentSelected and read only in onItemSelected, to pick the budget list.
	 */
	int _selectionforRentAndSell = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.agricultural_fragment, container, false);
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
		// Runs after tvBuy and tvRent are looked up because it styles them. It also creates
		// _spinnerItemForSell, which onItemSelected slices when the min budget changes.
		makeSellSelected();
		squareFeetSpinnerFill();
		return rootView;
	}

	/**
	 * Builds 40 entries in quarter-acre steps, from "0.25 acre." to "10.0 acre.". A quarter is
	 * exact in binary floating point, so the running sum carries no rounding drift. Both spinners
	 * share this one adapter until a min area is chosen.
	 */
	private void squareFeetSpinnerFill() {
		_spinnerItemForMinSQFT = new ArrayList<String>();
		float _initialSQFT = 0.000f;
		for(int i = 0; i<40; i++) {
			_initialSQFT = _initialSQFT + (float)0.25;
			_spinnerItemForMinSQFT.add(String.valueOf(_initialSQFT+" acre."));
		}

		minArea = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, _spinnerItemForMinSQFT);
		minArea.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerminarea.setAdapter(minArea);
		spinnermaxarea.setAdapter(minArea);
	}

	/**
	 * Loads the sale budgets and sets the flag to 0. The two containers get the buy_bg and rent_bg
	 * drawables the other way round from makeRentSelected, which is how the active side is shown;
	 * both labels stay white on a transparent background.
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
	 * Mirror of makeSellSelected: loads the rent budgets, sets the flag to 1 and swaps the two
	 * container drawables.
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
	 * Produces 29 entries: "50000", then 1 to 10 lacs for i 0 to 9, then 20 to 90 lacs in steps of
	 * 10 for i 10 to 17, then 1 to 10 crores for i 18 to 27. Iterations 28 and 29 match no branch
	 * and add nothing. Example: at i 10, 10 + 10 gives "20 lacs".
	 */
	private void fillAdapterToSpinnerOfRent() {
		_spinnerItemForRent = new ArrayList<String>();
		int _startingAmount = 10;
		int _amountInLakh = 0;
		_spinnerItemForRent.add("50000");
		for(int i = 0; i<30; i++) {
			if(i >= 0 && i <= 9) {
				_spinnerItemForRent.add(_spinnerItemForRent.size(), String.valueOf(i+1+" lacs"));
			}
			if(i >= 10 && i < 18) {
				_startingAmount = _startingAmount + 10;
				_spinnerItemForRent.add(_spinnerItemForRent.size(), String.valueOf(_startingAmount+" lacs"));
			}
			if(i >= 18 && i < 28) {
				_amountInLakh = _amountInLakh + 1;
				_spinnerItemForRent.add(_spinnerItemForRent.size(), String.valueOf(_amountInLakh+" crores"));
			}
		}
		adapterForMinMaxBudgetForRent = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, _spinnerItemForRent);
		adapterForMinMaxBudgetForRent.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerminbudget.setAdapter(adapterForMinMaxBudgetForRent);
		spinnermaxbudget.setAdapter(adapterForMinMaxBudgetForRent);
	}

	/**
	 * Produces 45 entries: "5 lacs", then "10 lacs" at i 0, 20 to 90 lacs for i 1 to 8, and crores
	 * from 1.0 to 10.0 in steps of 0.5 for i 9 to 27. Nothing is added at i 28, then 12.5 to 50.0
	 * crores in steps of 2.5 for i 29 to 44. Example: at i 29, 10.0 + 2.5 gives "12.5 crores".
	 */
	private void fillAdapterToSpinnerOfSell() {
		_spinnerItemForSell = new ArrayList<String>();
		int _startingAmount = 10;
		float _startingAmountInCrores = (float) 0.5;
		_spinnerItemForSell.add("5 lacs");
		for(int i = 0; i<45; i++) {
			if(i == 0) {
				_spinnerItemForSell.add(_spinnerItemForSell.size(), String.valueOf(_startingAmount+" lacs"));
			}
			if(i > 0 && i < 9) {
				_startingAmount = _startingAmount + 10;
				_spinnerItemForSell.add(_spinnerItemForSell.size(), String.valueOf(_startingAmount+" lacs"));
			}
			if(i > 8 && i < 28) {
				_startingAmountInCrores = (float) (_startingAmountInCrores + 0.5);
				_spinnerItemForSell.add(_spinnerItemForSell.size(), String.valueOf(_startingAmountInCrores+" crores"));
			}
			if(i > 28 && i <= 45) {
				_startingAmountInCrores = (float) (_startingAmountInCrores + 2.5);
				_spinnerItemForSell.add(_spinnerItemForSell.size(), String.valueOf(_startingAmountInCrores+" crores"));
			}
		}
		adapterForMinMaxBudgetForSell = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, _spinnerItemForSell);
		adapterForMinMaxBudgetForSell.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerminbudget.setAdapter(adapterForMinMaxBudgetForSell);
		spinnermaxbudget.setAdapter(adapterForMinMaxBudgetForSell);
	}
	/**
	 * Only the two min spinners are handled. Selections on the type, max area and max budget
	 * spinners fall through the switch and change nothing.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		switch(arg0.getId()) {
		case R.id.spinnerminarea:
			// Rebuilds the max list as the tail from the chosen min position to the end. With "1.0
			// acre." selected at position 3, the max spinner offers 37 entries starting at 1.0
			// acre. subList gives a view over _spinnerItemForMinSQFT, not a copy.
			maxArea = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, _spinnerItemForMinSQFT.subList(spinnerminarea.getSelectedItemPosition(), _spinnerItemForMinSQFT.size()));
			maxArea.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnermaxarea.setAdapter(maxArea);
			break;
		case R.id.spinnerminbudget:
			// The flag tells which list the min spinner is showing. Slicing the other list with
			// this position would cut at the wrong entry, or past the end of the 29-entry rent
			// list.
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
	 * Each container click rebuilds both budget adapters from scratch, so any trimming of the max
	 * budget from an earlier min choice is replaced by the full list.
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
