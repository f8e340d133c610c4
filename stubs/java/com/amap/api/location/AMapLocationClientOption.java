/* Stand-in for the AMap location SDK's AMapLocationClientOption. The stand-in client reports one place
 * whatever the options say, so the setters keep nothing. */
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Battery_Saving
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean once) {
		return this;
	}
}
