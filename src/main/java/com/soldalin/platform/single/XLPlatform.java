package com.soldalin.platform.single;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soldalin.platform.ad.XLADSinglePlatform;
import com.soldalin.platform.single.callback.IXLSDKCallBack;
import com.soldalin.platform.single.control.ViewType;
import com.soldalin.platform.single.core.SdkManager;
import com.soldalin.platform.single.item.GamePropsInfo;
import com.soldalin.platform.single.ui.XLContainerActivity;
import com.soldalin.platform.single.util.Logger;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Front of the single-game SDK: init, the ads init and the pay center.
 */
public class XLPlatform {
	/** function_code of the init answer. */
	public static final int FUNCTION_INIT = 1;

	private static final Logger logger = Logger.getLogger("XLPlatform");
	private static XLPlatform instance;
	private boolean isDebug;

	/**
	 * Lazily created singleton. It is synchronized so two threads never create two instances.
	 */
	public static synchronized XLPlatform getInstance() {
		if (instance == null) {
			instance = new XLPlatform();
		}
		return instance;
	}

	public void init(Activity activity, boolean isDebug, XLPlatformSettings.SDKMode mode,
			Bundle initData, IXLSDKCallBack callback) {
		// Kept for bdgameInit, which hands it to the ad platform. Call init first, or the ads
		// start with debug false.
		this.isDebug = isDebug;
		logger.d("init " + mode + " debug " + isDebug);
		// The callback gets only {"function_code":1}, synchronously, before init returns.
		callback.onResponse(new JSONObject(Collections.singletonMap("function_code", FUNCTION_INIT))
				.toString());
	}

	public void bdgameInit(Activity activity, IXLSDKCallBack callback) {
		XLADSinglePlatform.getInstance().init(activity, isDebug, callback);
	}

	/**
	 * Opens the pay center on the item and its SDK data; the callback gets the order's result as
	 * "function_status_code".
	 */
	public void invokePayCenterActivity(Activity activity, GamePropsInfo props, Bundle data,
			IXLSDKCallBack callback) {
		// The callback is set on the pay controller before the pay center starts, so the order's
		// result has somewhere to go.
		SdkManager.getInstance().getPayController().setSdkCallBack(callback);
		Intent intent = new Intent(activity, XLContainerActivity.class);
		// PayMainView maps this id back to its ViewType and reads "props" and "sdk_data" under
		// these same keys. Renaming a key on one side breaks the other.
		intent.putExtra("sdk_view_id", ViewType.VT_PayMainBaseView.getId());
		intent.putExtra("props", props);
		intent.putExtra("sdk_data", data);
		activity.startActivity(intent);
	}
}
