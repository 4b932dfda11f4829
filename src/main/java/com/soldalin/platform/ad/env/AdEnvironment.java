package com.soldalin.platform.ad.env;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up what the ad screens need from the app: the image loader of the banner images.
 */
public class AdEnvironment {
	private static final AdEnvironment INSTANCE = new AdEnvironment();

	public static AdEnvironment getInstance() {
		return INSTANCE;
	}

	/**
	 * Uses the default configuration. Until this runs, ImageLoaderHolder hands out null.
	 */
	public void init(Context context) {
		// A second init only logs a warning in the image loader, so each SDK init may call this.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}
}
