package com.soldalin.platform.ad.util;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The loader of the banner images, set up by AdEnvironment at SDK init.
 */
public class ImageLoaderHolder {
	private static final ImageLoaderHolder INSTANCE = new ImageLoaderHolder();

	public static ImageLoaderHolder getInstance() {
		return INSTANCE;
	}

	/** The shared loader, or null before SDK init has set it up. */
	public ImageLoader getImageLoader() {
		ImageLoader loader = ImageLoader.getInstance();
		// Callers must check for null, because no loader is handed out before AdEnvironment.init.
		return loader.isInited() ? loader : null;
	}
}
