/*
 * Pairs an area name with an area id as two unchecked Strings, exposed through plain getters and
 * setters.
 */
package com.fentetor.tiaoshishop.model;

public class AreaModel {

	private String areaName;
	private String area_id;

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaName() {
		return this.areaName;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getArea_id() {
		return this.area_id;
	}

}
