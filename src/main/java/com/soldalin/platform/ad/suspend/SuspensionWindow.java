package com.soldalin.platform.ad.suspend;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldalin.platform.single.item.XLCrossRecommendData;
import com.soldalin.platform.single.item.XLRecommendGameData;
import com.soldalin.platform.single.util.ResourceUtil;

/**
 * The floating window of XLSuspensionService: one line a recommended game of the data. The
 * service's timer calls it from its own thread, so each change is posted to the main thread.
 */
public class SuspensionWindow {
	private final Context context;
	private final WindowManager windowManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private XLCrossRecommendData data;
	private LinearLayout view;
	/**
	 * Set by destroy and never cleared, so a destroyed window cannot be shown again.
	 */
	private boolean destroyed;

	private SuspensionWindow(Context context) {
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public static SuspensionWindow create(Context context) {
		return new SuspensionWindow(context);
	}

	public void setData(XLCrossRecommendData data) {
		this.data = data;
	}

	/** Shows the window; the first time it is made from the data's games and added. */
	public void refresh() {
		// Callers may be on any thread. The view is made and changed only in posted runnables on
		// the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				// Built once, at the first refresh. Data set later does not rebuild the lines.
				if (view == null) {
					view = (LinearLayout) LayoutInflater.from(context).inflate(
							ResourceUtil.getLayoutId(context, "xl_suspension_window"), null);
					// setData must have been called before the first refresh.
					for (XLRecommendGameData game : data.getCommonGamesList()) {
						TextView name = new TextView(context);
						name.setText(game.getGameName());
						view.addView(name);
					}
					// Not focusable, so key input stays with the app below.
					// TYPE_APPLICATION_OVERLAY needs API 26 and the overlay permission, or addView
					// fails.
					WindowManager.LayoutParams params = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
					params.gravity = Gravity.TOP | Gravity.START;
					windowManager.addView(view, params);
				}
				view.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hide() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (view != null) {
					view.setVisibility(View.GONE);
				}
			}
		});
	}

	/** Removes the window; changes that are still posted find no view and do nothing. */
	public void destroy() {
		// Runs without posting, so it must be called on the main thread. The flag stops a refresh
		// that is still posted from adding the window again.
		destroyed = true;
		if (view != null) {
			windowManager.removeView(view);
			view = null;
		}
	}
}
