package com.daldalin.mycity.commonutility;

public class StringMatcher {

	/**
	 * Whether the value starts with the keyword, ignoring case.
	 */
	public static boolean match(String _value, String _keyword) {
		return _value.regionMatches(true, 0, _keyword, 0, _keyword.length());
	}
}
