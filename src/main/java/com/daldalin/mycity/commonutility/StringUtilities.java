package com.daldalin.mycity.commonutility;

import java.util.ArrayList;

public class StringUtilities {

	/**
	 * The items in order with the separator between them; an empty array gives "".
	 */
	public static String join(String[] _items, String _separator) {
		StringBuilder _joined = new StringBuilder();
		for (int i = 0; i < _items.length; i++) {
			if (i > 0) {
				_joined.append(_separator);
			}
			_joined.append(_items[i]);
		}
		return _joined.toString();
	}

	public static String join(ArrayList<String> _items, String _separator) {
		return join(_items.toArray(new String[_items.size()]), _separator);
	}

	/**
	 * Whether one of the items equals the value exactly.
	 */
	public static boolean containsInArray(String[] _items, String _value) {
		for (String _item : _items) {
			if (_item.equals(_value)) {
				return true;
			}
		}
		return false;
	}
}
