/* Stand-in for the AMap location SDK's AMapLocationClient. startLocation reports one place, read from the
 * system property "amap.location" as "city|street|address" (default: a place in Shenzhen), to the listener
 * on the main looper. */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private static final String DEFAULT_PLACE = "深圳市|华强北路|广东省深圳市福田区华强北路";
	private AMapLocationListener listener;

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	/** The options do not change what is reported. */
	public void setLocationOption(AMapLocationClientOption option) {
	}

	public void startLocation() {
		final String[] p = (System.getProperty("amap.location", DEFAULT_PLACE) + "||").split("\\|", -1);
		final AMapLocationListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onLocationChanged(new AMapLocation(0, p[0], p[1], p[2]));
				}
			}
		});
	}
}
