/*
 * Pairs a city id with a city name as two unchecked Strings, exposed through plain getters and
 * setters.
 */
package com.fentetor.tiaoshishop.model;

public class CityModel {

	private String city_id;
	private String cityName;

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getCity_id() {
		return this.city_id;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityName() {
		return this.cityName;
	}

}
