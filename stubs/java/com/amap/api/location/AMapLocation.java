/* Stand-in for the AMap location SDK's AMapLocation: a located place; error code 0 means success. */
package com.amap.api.location;

public class AMapLocation {
	private final int errorCode;
	private final String city;
	private final String street;
	private final String address;

	AMapLocation(int errorCode, String city, String street, String address) {
		this.errorCode = errorCode;
		this.city = city;
		this.street = street;
		this.address = address;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}

	public String getAddress() {
		return address;
	}
}
