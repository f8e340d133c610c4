/*
 * Answers whether the device is online right now, from the system ConnectivityManager's active
 * network.
 */
package com.fentetor.tiaoshishop.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetwork {

	/** True when there is a connected active network. */
	public static boolean checkNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network, as in flight mode; it counts as
		// offline rather than throwing.
		return info != null && info.isConnected();
	}
}
