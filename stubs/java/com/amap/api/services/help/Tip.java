/* Stand-in for the AMap search SDK's Tip: one suggested place, read from amap-places.json. */
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {
	private String name;
	private String district;
	String city;
	private double lat;
	private double lng;

	public String getName() {
		return name;
	}

	public String getDistrict() {
		return district;
	}

	/**
	 * Always gives a point, unlike AMap, where getPoint is null for a tip that has no location.
	 */
	public LatLonPoint getPoint() {
		return new LatLonPoint(lat, lng);
	}
}
