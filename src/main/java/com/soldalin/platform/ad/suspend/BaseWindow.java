package com.soldalin.platform.ad.suspend;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the banner window: a main-thread handler and the task that it runs delayMillis after a
 * banner tap opened the download screen, which lets the banner show again.
 */
public class BaseWindow {
	protected Handler handlerImageView = new Handler(Looper.getMainLooper());
	protected Runnable runnable;
	/**
	 * After a banner tap, the banner may show again 3000 ms later.
	 */
	protected long delayMillis = 3000;

	public BaseWindow(final Context context) {
		runnable = new Runnable() {
			@Override
			public void run() {
				// commit writes the flag before run returns, on the main thread.
				context.getSharedPreferences("isShow", Context.MODE_PRIVATE).edit()
						.putBoolean("isBannerViewShow", true).commit();
			}
		};
	}
}
