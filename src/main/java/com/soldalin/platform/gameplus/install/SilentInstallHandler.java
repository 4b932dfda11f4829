package com.soldalin.platform.gameplus.install;

import android.os.Handler;
import android.os.Looper;

/** The install service's handler on the main thread. */
class SilentInstallHandler extends Handler {

	SilentInstallHandler(GPSilentInstallService service) {
		// Bound to the main looper whatever thread builds it. The service is not kept.
		super(Looper.getMainLooper());
	}
}
