/*
 * Plain data holder for one employee row: id, an image path string, name and address.
 */
package com.daldalin.mycity.safecleancity;

public class SetterGetterForEmployeeListItems {

	private String employee_id;
	private String image_string_path;
	private String employee_name;
	private String employee_address;
	
	public String getEmployee_id() {
		return employee_id;
	}
	public void setEmployee_id(String employee_id) {
		this.employee_id = employee_id;
	}
	
	public String getEmployee_name() {
		return employee_name;
	}
	public void setEmployee_name(String employee_name) {
		this.employee_name = employee_name;
	}
	public String getEmployee_address() {
		return employee_address;
	}
	/**
	 * The image path is the second argument, before name and address, so the argument order does
	 * not match the field order.
	 */
	public SetterGetterForEmployeeListItems(String employee_id,
			String image_string_path, String employee_name, String employee_address) {
		super();
		this.employee_id = employee_id;
		this.image_string_path = image_string_path;
		this.employee_name = employee_name;
		this.employee_address = employee_address;
	}
	public void setEmployee_address(String employee_address) {
		this.employee_address = employee_address;
	}
	
	public String getImage_string_path() {
		return image_string_path;
	}
	public void setImage_string_path(String image_string_path) {
		this.image_string_path = image_string_path;
	}

	
	
}
