package com.soldalin.platform.ad.suspend;

import android.view.animation.Animation;

/**
 * Slide-out of the slide banner: once it has slid out, the banner counts as shown and hidden.
 */
class SlideOutListener implements Animation.AnimationListener {
	private final XLBannerWindow window;

	SlideOutListener(XLBannerWindow window) {
		this.window = window;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Runs on the main thread. The banner state is written only when the slide-out ends, not when
	 * it starts.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		window.setSharedPreferences();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
