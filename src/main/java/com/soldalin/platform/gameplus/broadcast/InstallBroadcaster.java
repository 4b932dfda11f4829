/*
 * Sends an in-app broadcast carrying a download item whose silent install failed; setContext must
 * run before any broadcast.
 */
package com.soldalin.platform.gameplus.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.soldalin.platform.gameplus.download.GPDownloadItemInput;
import com.soldalin.platform.gameplus.install.GPSilentInstallService;

/**
 * Broadcasts, inside the app, a download whose silent install failed.
 */
public class InstallBroadcaster {
	public static final String ACTION_INSTALL_FAILED = "soldalin.platform.gameplus.intent.action.INSTALL_FAILED";
	private static final InstallBroadcaster INSTANCE = new InstallBroadcaster();
	private Context context;

	public static InstallBroadcaster getInstance() {
		return INSTANCE;
	}

	/**
	 * The application context is kept, so no Activity is held by this singleton.
	 */
	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Sends the item under {@link GPSilentInstallService#EXTRA_INSTALLER_PACK}. */
	public void broadcastInstallFailed(GPDownloadItemInput item) {
		Intent intent = new Intent(ACTION_INSTALL_FAILED);
		// Setting the package limits delivery to receivers in this app.
		intent.setPackage(context.getPackageName());
		// The cast picks the Parcelable overload of putExtra, so the item must implement
		// Parcelable or this throws ClassCastException.
		intent.putExtra(GPSilentInstallService.EXTRA_INSTALLER_PACK, (Parcelable) item);
		context.sendBroadcast(intent);
	}
}
