/*
 * Four static lists of URL strings shared by all callers; entries persist for the process until
 * code clears them.
 */
package com.daldalin.mycity.safecleancity;

import java.util.ArrayList;
import java.util.List;

public class SetterGetterForImagePathOfIDProof {

	public static List<String> _urlforGoodBadPhoto=new ArrayList<String>();
	
	public static List<String> _urlforCleanPhoto=new ArrayList<String>();
	
	public static List<String> _urlfortenantPic=new ArrayList<String>();
	
	public static List<String> _urlfortenantIdProof=new ArrayList<String>();
	
	
	
}
