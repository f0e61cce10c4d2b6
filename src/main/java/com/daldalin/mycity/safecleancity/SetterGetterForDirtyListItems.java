/*
 * Plain data holder for one dirty-list row: record id, ward, status, an image string, coordinates,
 * location text and an image name, set together by the constructor.
 */
package com.daldalin.mycity.safecleancity;

public class SetterGetterForDirtyListItems {

	private String clean_id;
	private String ward_id;
	private String status;
	private String latitude;
	private String longitude;
	private String location;
	private String clean_img_str;
	private String image_name;
	
	
	
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	
	
	public String getImage_name() {
		return image_name;
	}

	public void setImage_name(String image_name) {
		this.image_name = image_name;
	}

	/**
	 * The image string comes before the coordinates and the image name is last; swapping string
	 * arguments compiles without error but fills the wrong fields.
	 */
	public SetterGetterForDirtyListItems(String id, String ward_id, String status,
			String clean_img_str,String latitude,String longitude,String _location,String _imagename) {
		// The constructor's id parameter fills clean_id.
		this.clean_id = id;
		this.ward_id = ward_id;
		this.status = status;
		this.clean_img_str = clean_img_str;
		this.latitude=latitude;
		this.longitude=longitude;
		this.location=_location;
		this.image_name=_imagename;
	}

	public String getClean_id() {
		return clean_id;
	}

	public void setClean_id(String clean_id) {
		this.clean_id = clean_id;
	}

	public String getWard_id() {
		return ward_id;
	}

	public void setWard_id(String ward_id) {
		this.ward_id = ward_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getClean_img_str() {
		return clean_img_str;
	}

	public void setClean_img_str(String clean_img_str) {
		this.clean_img_str = clean_img_str;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

}
