package com.soldalin.platform.single.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soldalin.platform.ad.XLADSinglePlatform;

/**
 * Network state, read through the context that the ad platform keeps.
 */
public class NetworkUtil {

	public static boolean isNetworkAvailable() {
		// Reads the ad platform's context. Before that platform has one, the answer is false even
		// when the device is online.
		Context context = XLADSinglePlatform.getInstance().getContext();
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network counts as offline.
		return info != null && info.isConnected();
	}
}
