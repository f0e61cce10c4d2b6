package com.daldalin.mycity.commonutility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.daldalin.mycity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Static helpers shared by the screens, services and receivers: stored settings, network state,
 * web service addresses, dates and small view updates.
 */
public class CommonUtility {

	private static final String PREFERENCES_NAME = "MyCityPreferences";

	/**
	 * The stored string for the key, or "" when nothing is stored under it.
	 */
	public static String getGlobalString(Context _context, String _key) {
		SharedPreferences _preferences = _context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return _preferences.getString(_key, "");
	}

	public static void setGlobalString(Context _context, String _key, String _value) {
		SharedPreferences _preferences = _context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		_preferences.edit().putString(_key, _value).commit();
	}

	public static boolean isNetworkAvailable(Context _context) {
		ConnectivityManager _connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo _networkInfo = _connectivityManager.getActiveNetworkInfo();
		return _networkInfo != null && _networkInfo.isConnected();
	}

	/**
	 * The user id the login screens stored under "USER_ID".
	 */
	public static String getUserId(Context _context) {
		return getGlobalString(_context, "USER_ID");
	}

	/**
	 * The auth token the login screens stored under "AUTHCODE".
	 */
	public static String getAuthCode(Context _context) {
		return getGlobalString(_context, "AUTHCODE");
	}

	public static String getCurrentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static String getWebserviceUrl(Context _context, String _action) {
		return _context.getString(R.string.webservice_base_url) + _action;
	}

	public static String getWebserviceUrlforApp(Context _context, String _action) {
		return _context.getString(R.string.webservice_base_url) + _action;
	}

	/**
	 * A JSON value as stored text: null and "null" become "".
	 */
	public static String getStringValue(String _value) {
		if (_value == null || _value.equals("null")) {
			return "";
		}
		return _value;
	}

	/**
	 * The key's value of every row, in list order.
	 */
	public static String[] getStringArrayFromArrayList(ArrayList<HashMap<String, String>> _list, String _key) {
		String[] _values = new String[_list.size()];
		for (int i = 0; i < _list.size(); i++) {
			_values[i] = _list.get(i).get(_key);
		}
		return _values;
	}

	/**
	 * The key's value of the row at the spinner's selected position.
	 */
	public static String getSpinnerValueFromArrayList(Spinner _spinner, ArrayList<HashMap<String, String>> _list, String _key) {
		return _list.get(_spinner.getSelectedItemPosition()).get(_key);
	}

	public static void setEditTextValue(Activity _activity, String _value, int _viewId) {
		((EditText) _activity.findViewById(_viewId)).setText(_value);
	}

	public static void showHideView(Activity _activity, int _viewId, boolean _show) {
		_activity.findViewById(_viewId).setVisibility(_show ? View.VISIBLE : View.GONE);
	}

	public static void showAlert(Context _context, String _title, String _message) {
		new AlertDialog.Builder(_context)
				.setTitle(_title)
				.setMessage(_message)
				.setPositiveButton("OK", null)
				.show();
	}
}
