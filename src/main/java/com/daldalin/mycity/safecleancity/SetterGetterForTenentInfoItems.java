/*
 * Plain data holder for one tenant row: id, name, address and an image path string.
 */
package com.daldalin.mycity.safecleancity;

public class SetterGetterForTenentInfoItems {

	private String tenent_id;
	private String tenent_name;
	private String tenent_address;
	private String image_string_path;
	
	
	
	public String getTenent_id() {
		return tenent_id;
	}

	public void setTenent_id(String tenent_id) {
		this.tenent_id = tenent_id;
	}

	
	public String getTenent_name() {
		return tenent_name;
	}

	public void setTenent_name(String tenent_name) {
		this.tenent_name = tenent_name;
	}

	public String getTenent_address() {
		return tenent_address;
	}

	public void setTenent_address(String tenent_address) {
		this.tenent_address = tenent_address;
	}
	
	public String getImage_string_path() {
		return image_string_path;
	}

	public void setImage_string_path(String image_string_path) {
		this.image_string_path = image_string_path;
	}

	/**
	 * The image path is the second argument, ahead of name and address; all four are plain
	 * strings, so a wrong order still compiles.
	 */
	public SetterGetterForTenentInfoItems(String tenent_id,
			
			String image_string_path, String tenent_name, String tenent_address) {
		super();
		this.tenent_id = tenent_id;
	
		
		


		
		this.tenent_name = tenent_name;
		this.tenent_address = tenent_address;
		this.image_string_path = image_string_path;
	
	}

	
}
