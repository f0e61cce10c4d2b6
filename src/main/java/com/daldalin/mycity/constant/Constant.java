package com.daldalin.mycity.constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Constant {

	/**
	 * A stored "yyyy-MM-dd HH:mm:ss" date shown for reading, e.g. "05 Mar 2015 04:30 PM". Null or ""
	 * gives "", and text in another form is shown as it is.
	 */
	public static String setgetDate(String _date) {
		if (_date == null || _date.equals("")) {
			return "";
		}
		try {
			Date _parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(_date);
			return new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US).format(_parsed);
		} catch (ParseException e) {
			return _date;
		}
	}
}
