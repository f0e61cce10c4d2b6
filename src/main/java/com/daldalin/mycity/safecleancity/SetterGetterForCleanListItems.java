/*
 * Plain data holder for one clean-city list row: the record id, ward, dirty and clean dates, both
 * image strings, coordinates, location text and user id, all set through one constructor and
 * changeable through setters.
 */
package com.daldalin.mycity.safecleancity;

public class SetterGetterForCleanListItems {

	private String clean_id;
	private String location;
	private String ward_id;

	private String _cleandate;
	private String _dirtydate;
	private String dirtyImageString;
	private String cleanImageString;
	private String latitude;
	private String longitude;
	
	

	private String _userId;
	public String get_userId() {
		return _userId;
	}

	public void set_userId(String _userId) {
		this._userId = _userId;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String get_dirtydate() {
		return _dirtydate;
	}

	public void set_dirtydate(String _dirtydate) {
		this._dirtydate = _dirtydate;
	}

	public String get_cleandate() {
		return _cleandate;
	}

	public void set_cleandate(String _cleandate) {
		this._cleandate = _cleandate;
	}

	/**
	 * Argument order differs from field order: location follows the coordinates, the clean date
	 * follows location, and the user id comes last, so callers must pass values in exactly this
	 * order.
	 */
	public SetterGetterForCleanListItems(String id, String ward_id,
			String dirty_date,
			String dirtyImageString,
			String latitude, String longitude, String _location, String clean_date,
			String cleanImageString,String user_id
			) {
		// The constructor's id parameter fills clean_id.
		this.clean_id = id;
		this.ward_id = ward_id;
		this._dirtydate = dirty_date;
		this.dirtyImageString = dirtyImageString;
		this.latitude = latitude;
		this.longitude = longitude;
		this.location=_location;
		this._cleandate=clean_date;
		this.cleanImageString=cleanImageString;
		this._userId=user_id;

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

	public String getDirtyImageString() {
		return dirtyImageString;
	}

	public void setDirtyImageString(String dirtyImageString) {
		this.dirtyImageString = dirtyImageString;
	}

	public String getCleanImageString() {
		return cleanImageString;
	}

	public void setCleanImageString(String cleanImageString) {
		this.cleanImageString = cleanImageString;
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
