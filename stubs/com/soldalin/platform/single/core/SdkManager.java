package com.soldalin.platform.single.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.soldalin.platform.single.callback.IXLOrderViewCallback;
import com.soldalin.platform.single.callback.IXLSDKCallBack;
import com.soldalin.platform.single.control.ViewCommand;
import com.soldalin.platform.single.control.ViewType;
import com.soldalin.platform.single.item.XLOrderInfoData;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Stand-in for the single-game SDK's core and its pay controller (the SMS charge behind the pay
 * center). No SMS leaves this build: the charge answers unpaid (3011) unless a test's own call to
 * setPaid(true) makes it answer paid (3010). The order listener reports each result to the SDK
 * callback as "function_status_code".
 */
public class SdkManager {
	private static final String TAG = "SdkManager";
	private static SdkManager instance;
	private final PayController payController = new PayController();

	public static synchronized SdkManager getInstance() {
		if (instance == null) {
			instance = new SdkManager();
		}
		return instance;
	}

	public PayController getPayController() {
		return payController;
	}

	public static class PayController {
		private final OrderListener orderListener = new OrderListener();
		private IXLOrderViewCallback container;
		private boolean paid;

		public void setContainer(IXLOrderViewCallback container) {
			this.container = container;
		}

		public void setSdkCallBack(IXLSDKCallBack callback) {
			orderListener.callback = callback;
		}

		/** Only tests call this. */
		public void setPaid(boolean paid) {
			this.paid = paid;
		}

		public OrderListener getOrderListener() {
			return orderListener;
		}

		/** ET_Pay charges the order (an XLOrderInfoData); the answer comes later on the main thread. */
		public void dispatchViewCommand(ViewType viewType, ViewCommand cmd, Object cmdData,
				int requestCode) {
			if (cmd != ViewCommand.ET_Pay) {
				return;
			}
			final IXLOrderViewCallback view = container;
			final XLOrderInfoData order = (XLOrderInfoData) cmdData;
			view.showProgressDialog("正在支付…");
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					int code = paid ? 3010 : 3011;
					Log.i(TAG, "charge " + order.getPropsInfo().getTitle() + " "
							+ order.getPropsInfo().getPrice() + " " + order.getPropsInfo().getThirdPay()
							+ " " + order.getData() + " -> " + code);
					view.closePaycenterActivity();
					orderListener.notifyOrderResult(code, order);
				}
			});
		}
	}

	public static class OrderListener {
		private IXLSDKCallBack callback;

		public void notifyOrderResult(int statusCode, XLOrderInfoData order) {
			if (callback != null) {
				callback.onResponse(new JSONObject(
						Collections.singletonMap("function_status_code", statusCode)).toString());
			}
		}
	}
}
