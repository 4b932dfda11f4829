package com.soldalin.platform.single.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Holds the SDK's context for its services and reports their failures.
 */
public class ServiceManager {
	private static final String TAG = "ServiceManager";
	private static ServiceManager instance;
	private Context context;

	/**
	 * Lazily created singleton. It is synchronized so only one instance is ever made.
	 */
	public static synchronized ServiceManager getInstance() {
		if (instance == null) {
			instance = new ServiceManager();
		}
		return instance;
	}

	public void init(Activity activity) {
		// Keeps the application context rather than the activity, so the singleton does not hold
		// the screen after it closes.
		context = activity.getApplicationContext();
	}

	public void reportError(Exception e) {
		Log.e(TAG, "service setup failed", e);
	}
}
