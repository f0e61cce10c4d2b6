package com.daldalin.mycity.Base64EncodingDecoding;

/**
 * This class holds the Setter and Getter method for the Base64 Encoding and Decoding
 */
public class ImageEncodingAndDecodingSetterGetter 
{
	/**
	 * One process-wide value: each encode overwrites the last, and it stays null until set.
	 */
	public static String _base64EncodedValue;

	public static String get_base64EncodedValue() 
	{
		return _base64EncodedValue;
	}

	public static void set_base64EncodedValue(String _base64EncodedValue) 
	{
		ImageEncodingAndDecodingSetterGetter._base64EncodedValue = _base64EncodedValue;
	}
	
	
}
