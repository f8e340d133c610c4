/* Stand-in for xUtils 2's LogUtils: writes to android.util.Log. */
package com.lidroid.xutils.util;

import android.util.Log;

public final class LogUtils {
	private static final String TAG = "xUtils";

	private LogUtils() {
	}

	/**
	 * The tag is always the same, unlike xUtils, whose tag names the calling class and method.
	 */
	public static void i(String content) {
		Log.i(TAG, content);
	}
}
