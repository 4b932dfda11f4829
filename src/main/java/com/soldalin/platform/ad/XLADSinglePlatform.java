/*
 * Lazily created singleton that fronts the single-player ad flow. init must run first: it keeps
 * the application context, starts the game-box manager and the ad environment, and asks
 * AdsFlowManager to fetch ads. bdgamePause shows a pause ad built from the cross-recommend data
 * stored through setCrossRecommendData, or from the cached copy that XLInitAdsManager reads from
 * disk. bdgameExit builds the exit dialog from the same stored data.
 */
package com.soldalin.platform.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.soldalin.platform.ad.env.AdEnvironment;
import com.soldalin.platform.ad.exit.AdDialogFactory;
import com.soldalin.platform.ad.util.ClickThrottle;
import com.soldalin.platform.ad.suspend.XLServiceManager;
import com.soldalin.platform.single.callback.IXLSDKCallBack;
import com.soldalin.platform.single.item.XLCrossRecommendData;
import com.soldalin.platform.single.util.AdsFlowManager;
import com.soldalin.platform.single.util.Logger;

/**
 * ****************************************************
 * 广告平台单机版本
 * ****************************************************
 */
public class XLADSinglePlatform {
	private static XLADSinglePlatform instance;

	private Logger logger = Logger.getLogger(XLADSinglePlatform.class.getName());
	private XLCrossRecommendData xlCrossRecommendData;
	private Context context;
	/**
	 * Passed to every pause dialog; nothing in this class changes it from true.
	 */
	private boolean isLandFlag = true; // 是否横屏

	private XLADSinglePlatform() {
	}

	// 实例化adsdk
	public static XLADSinglePlatform getInstance() {
		if (instance == null) {
			instance = new XLADSinglePlatform();
		}
		return instance;
	}

	// 初始化广告sdk
	public void init(Activity act, boolean isDebug,
			final IXLSDKCallBack iXlsdkCallBack) {
		logger.d("init ad start...");
		if (act == null) {
			logger.d("init ad fail,activity is null");
			return;
		}
		// The application context is stored rather than the activity, so the held reference does
		// not keep the activity alive; the cast below relies on getApplicationContext returning
		// the Application.
		context = act.getApplicationContext();
		XLInitAdsManager.getInstance().initGamePlus(
				(Application) act.getApplicationContext());
		AdEnvironment.getInstance().init(act.getApplicationContext());
		AdsFlowManager.getInstance().requestAds(act, iXlsdkCallBack, isDebug);

		logger.d("init ad end!");
	}

	public void bdgamePause(Activity act,
			final IXLSDKCallBack iXlsdkCallBack) {
		// With a null activity there are no preferences and the flag defaults to true, so a null
		// activity still reaches the invalid-parameter branch below. XLInitAdsManager.showAdsInit
		// resets this flag to true.
		SharedPreferences sp = act != null ? act.getSharedPreferences("isShow", Context.MODE_PRIVATE) : null;
		boolean isSuspensionShowFinish = sp == null || sp.getBoolean("isBanShowFinish", true);

		// Calls that come too quickly after the last one are dropped without calling back.
		if (!ClickThrottle.isTooFrequent()) {
			if (isSuspensionShowFinish) {
				if (act != null && act instanceof Activity
						&& iXlsdkCallBack != null) {
					// If neither stored nor cached data exists, no dialog appears and the callback
					// is not invoked.
					if (xlCrossRecommendData != null) {
						XLInitAdsManager.getInstance().showAdsViewDialog(act, xlCrossRecommendData, iXlsdkCallBack, isLandFlag);
					} else {
						XLCrossRecommendData cms = XLInitAdsManager.getInstance().getLocationFileData();
						if (cms != null) {
							XLInitAdsManager.getInstance().showAdsViewDialog(act, cms, iXlsdkCallBack, isLandFlag);
						}
					}
				} else {
					Log.e("Error", "Pause : param is invalid!!!");
					if (iXlsdkCallBack != null) {
						iXlsdkCallBack
								.onResponse("Pause : param is invalid!!!");
					}
				}
			}

		}

	}

	public void bdgameExit(Activity act, final IXLSDKCallBack iXlsdkCallBack) {
		if (act != null && act instanceof Activity) {
			// The stored data is passed as it is, which is null if setCrossRecommendData was never
			// called.
			AdDialogFactory
					.createExitDialog(act, xlCrossRecommendData, iXlsdkCallBack).show();
		} else {
			Log.e("Error", "Exit : param is invalid!");
		}
	}

	public void stopSuspenstionService(Activity act) {
		// Stops the init, suspension and banner services, in that order.
		XLServiceManager.getInstance().stopInitService(act);
		XLServiceManager.getInstance().stopSuspensionService(act);
		XLServiceManager.getInstance().stopBannerService(act);
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public XLCrossRecommendData getXlCrossRecommendData() {
		return xlCrossRecommendData;
	}

	public void setCrossRecommendData(
			XLCrossRecommendData xlCrossRecommendData) {
		this.xlCrossRecommendData = xlCrossRecommendData;
	}
}
