/*
 * Passes each queued install message to the silent install service on the thread of the given
 * looper.
 */
package com.soldalin.platform.gameplus.install;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soldalin.platform.gameplus.download.GPDownloadItemInput;

/** Runs each install request on the install service's worker thread. */
class InstallWorkerHandler extends Handler {
	private final GPSilentInstallService service;

	InstallWorkerHandler(GPSilentInstallService service, Looper looper) {
		// The service supplies the looper, so installs run one at a time, in queue order, on that
		// thread.
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		// msg.obj must hold a GPDownloadItemInput, else this cast throws.
		service.installSilent((GPDownloadItemInput) msg.obj);
	}
}
