package com.soldalin.platform.ad.suspend;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Main-thread side of XLBannerWindow, whose timers run on threads of their own: shows and hides
 * the banner views, slides the slide banner out and runs the delayed show.
 */
class BannerHandler extends Handler {
	/**
	 * Message codes sent by the window's timer threads. Each view change runs here, on the main
	 * thread.
	 */
	private static final int BANNER_ADD = 0x01;
	private static final int BANNER_REMOVE = 0x02;
	private static final int SLIDE_BANNER_ADD = 0x03;
	private static final int SLIDE_BANNER_REMOVE = 0x04;
	private static final int SLIDE_BANNER_HIDE = 0x05;
	private static final int X_SECOND_SHOW = 0x06;

	private final XLBannerWindow window;

	BannerHandler(XLBannerWindow window) {
		super(Looper.getMainLooper());
		this.window = window;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case BANNER_ADD:
			setVisible(window.bannerView, true);
			break;
		case BANNER_REMOVE:
			setVisible(window.bannerView, false);
			break;
		case SLIDE_BANNER_ADD:
			setVisible(window.slideBannerView, true);
			break;
		case SLIDE_BANNER_REMOVE:
			setVisible(window.slideBannerView, false);
			break;
		// Without a slide view, no animation starts, and nothing that waits for its end runs.
		case SLIDE_BANNER_HIDE:
			if (window.rl_banner_slide != null) {
				window.rl_banner_slide.startAnimation(window.slide_up_out);
			}
			break;
		// showBannerStyle 0 shows the plain banner and 1 the slide banner. Any other value shows
		// nothing.
		case X_SECOND_SHOW:
			if (window.showBannerStyle == 0) {
				window.showBannerView(window.mData);
			} else if (window.showBannerStyle == 1) {
				window.showSlideBannerView(window.mData);
			}
			break;
		}
	}

	/** The view may be gone already when the service has removed the window. */
	private static void setVisible(View view, boolean visible) {
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
