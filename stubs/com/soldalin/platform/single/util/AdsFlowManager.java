package com.soldalin.platform.single.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.soldalin.platform.ad.XLInitAdsManager;
import com.soldalin.platform.single.callback.IXLSDKCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad network's request flow: there is no ad server here, so a request brings no
 * outside feed. It hands the activity, callback and flag to XLInitAdsManager and, as an answer
 * that comes later, runs gameInit on the main thread, which shows the data the caller set or the
 * cache holds. Each request and finish is logged and recorded in {@link #EVENTS}.
 */
public class AdsFlowManager {
	public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
	private static final AdsFlowManager INSTANCE = new AdsFlowManager();

	private final Handler handler = new Handler(Looper.getMainLooper());

	private static void record(String event) {
		Log.d("AdsFlowManager", event);
		EVENTS.add(event);
	}

	public static AdsFlowManager getInstance() {
		return INSTANCE;
	}

	public void requestAds(Activity act, IXLSDKCallBack callBack, boolean isLandFlag) {
		record("request");
		final XLInitAdsManager manager = XLInitAdsManager.getInstatceAndSetParam(act, callBack, isLandFlag);
		// Posted, as gameInit counts a retry only after its request returns.
		handler.post(new Runnable() {
			@Override
			public void run() {
				manager.gameInit();
			}
		});
	}

	public void finish() {
		record("finish");
	}
}
