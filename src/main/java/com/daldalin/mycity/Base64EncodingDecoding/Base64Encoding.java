/*
 * Converts a bitmap to a Base64 string and back, handing the string over through the static field
 * in ImageEncodingAndDecodingSetterGetter rather than returning it. Base64Encode must run before
 * Base64Decode, which decodes whichever string was stored last.
 */
package com.daldalin.mycity.Base64EncodingDecoding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Base64Encoding 
{
	//************* Encodes the bitmap as PNG into a Base64 string ************//
	public static void Base64Encode(Bitmap _bitmap)
	{
		
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect.
        _bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage=Base64.encodeToString(imageBytes, Base64.DEFAULT);
		ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue(encodedImage);
	}
	
	//**************** Decodes the stored Base64 string back into a bitmap ************//
	public static Bitmap Base64Decode()
	{
		
		byte[] decodedString = Base64.decode( ImageEncodingAndDecodingSetterGetter.get_base64EncodedValue(), Base64.DEFAULT);
    	// BitmapFactory returns null when the bytes are not a decodable image.
    	Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		
		return decodedByte;
		
		
	}
}
