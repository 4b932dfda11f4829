package com.soldalin.platform.ad.suspend;

import android.view.animation.Animation;

/**
 * Slide-in of the slide banner: nothing waits for it, as the slide-out timer starts with it.
 */
class SlideInListener implements Animation.AnimationListener {

	/**
	 * Keeps no reference to the window. The slide-in ending changes nothing.
	 */
	SlideInListener(XLBannerWindow window) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
