/*
 * Bridges Lua purchase requests to the XLPlatform payment SDK and reports each result back to Lua.
 * initSDK starts the platform; when its init callback fires, initAds starts the game-ads init.
 * doBilling stores the price, order id and Lua callback id in static fields, builds the item and
 * optional MDO data, and opens the pay center. RechargeCallback turns the SDK status into a game
 * code, and callbackLua sends it to Lua on the GL thread. Because this state is static, a second
 * doBilling before the callback overwrites the first call's values.
 */
package org.cocos2dx.xlsms;

import android.util.Log;

import com.soldalin.platform.single.XLPlatform;
import com.soldalin.platform.single.XLPlatformSettings;
import com.soldalin.platform.single.callback.IXLSDKCallBack;
import com.soldalin.platform.single.item.GamePropsInfo;
import com.soldalin.platform.single.item.XLCMMdoData;
import com.soldalin.platform.single.item.XLDataBuilder;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.sdk.DKSingle_SDK;
import org.json.JSONObject;

public class XLSMS_SDKHelper {

	private static XLSMS_SDKHelper xlSms=null;
	private static Cocos2dxActivity activity;
	private static final String TAG = "XLSingleHelp";
	private static int payStatusCode = 0;// 支付返回码
	private static String orderPrice = null;
	private static String tips = null;
	private static String mUserdata = null;
	static int payCallback = 0;
	
	/**
	 * Returns the first instance ever created; the activity passed on later calls is ignored.
	 */
	public static XLSMS_SDKHelper getInstance(Cocos2dxActivity activity) {
		if (xlSms!=null) {
			return xlSms;
		}
		xlSms=new XLSMS_SDKHelper(activity);
		return xlSms;
	}

	/**
	 * Writes the static activity that RechargeCallback later passes to callbackLua.
	 */
	public XLSMS_SDKHelper(Cocos2dxActivity activity) {
		this.activity = activity;
	}

	/**
	 * 初始化手机SDK
	 */
	public void initSDK(){	
			
		//网络初始化监听器
		IXLSDKCallBack initcompletelistener = new IXLSDKCallBack() {
			@Override
			public void onResponse(String result) {
				Log.d("GameMainActivity", result);
				try {
					new JSONObject(result).getInt("function_code");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sits outside the try, so the ads init runs even when the result is not valid
				// JSON.
				initAds();
			}
		};

		//支付网络初始化配置对象
		XLPlatformSettings.SDKMode sdkmode = XLPlatformSettings.SDKMode.SDK_PAY;
		new XLDataBuilder();

		//正式开启网络初始化
		XLPlatform.getInstance().init(activity,
				true,
				sdkmode,
				null,
				initcompletelistener);
		
	}

	private void initAds()
	{
		XLPlatform.getInstance().bdgameInit(activity, new IXLSDKCallBack()
		{
			@Override
			public void onResponse(String result)
			{
				Log.d("GameMainActivity", "bggameInit success");
			}
		});
	}
	
	static public void doBilling(Cocos2dxActivity activity,
			String price,
			String orderId,
			String description,
			String chargeID,
			String paymethod,
			String gdBillingIndex,
			String MDOData,
			int luaFunctionId){
		
		orderPrice = price;
		Log.d(TAG,"XLSingleHelp_doBilling");
		
		String mPropsId = chargeID;
		String mPrice = String.valueOf(price);
		String mTitle = description;
		mUserdata = orderId;
		
		payCallback = luaFunctionId;
		
		GamePropsInfo propsFirst = new GamePropsInfo(mPropsId, mPrice, mTitle, mUserdata);// 构造道具

		XLDataBuilder databuilder = new XLDataBuilder();// 构造订单
		// paymethod must be non-null; "0" opens third-party pay with no order data.
		if(paymethod.equals("0")){
			propsFirst.setThirdPay("qpfangshua");
			XLPlatform.getInstance().invokePayCenterActivity(
					activity,propsFirst, null,
					RechargeCallback);
		}else{
			// Missing JSON keys become empty strings through optString; invalid JSON is logged and
			// the order goes ahead without MDO data.
			if((MDOData!=null)
				&& !"".equals(MDOData)){ 
				try {
					// MDOData为JSON格式的计费参数
					JSONObject jsonObject = new JSONObject(MDOData);
					String PropsId = jsonObject.optString("PropsId");
					String mprice = jsonObject.optString("price");
					String mCode = jsonObject.optString("Code");
					String mDest = jsonObject.optString("Dest");
					String channelNum = jsonObject.optString("channelNum");
					String MdoLength = jsonObject.optString("MdoLength");
					XLCMMdoData mdoData = new XLCMMdoData(PropsId,
							mprice,
							mCode,
							mDest,
							channelNum,
							MdoLength);
					databuilder.setXLCMMdoData(mdoData);
					Log.d(TAG,"set MDOData"+PropsId);
				} catch (Exception e) {
					Log.d(TAG,"Empty MDOData");
				}
			}else{		
				Log.d(TAG,"Empty MDOData");
			}
				// "2" also marks the item as SMS-only; every other non-"0" value still sends the
				// built order data.
				if(paymethod.equals("2")){
					propsFirst.setThirdPay("onlysms");
				}
	       
			XLPlatform.getInstance().invokePayCenterActivity(
					activity,propsFirst, databuilder.toBuild(),
					RechargeCallback);
		}
		
	}
	static IXLSDKCallBack RechargeCallback = new IXLSDKCallBack() {
		@Override
		public void onResponse(String paramString) {
			Log.d("GamePropsActivity", paramString);
			try {
				
				// 将SDK状态码转换为游戏支付返回码
				int mStatusCode = new JSONObject(paramString).getInt(
						"function_status_code");
				 // Only 3010 counts as success (1000), and 3014 and 3012 give 1005; every other
				 // value, including unknown ones, gives 1001.
				 if (mStatusCode == 3010) {
						tips = "RECHARGE_SUCCESS";
						payStatusCode=1000;
		        		} else if (mStatusCode == 3015) {
		        		
		        		payStatusCode=1001;
		        	} else if (mStatusCode == 3014) {
		        		
		        		payStatusCode=1005;
		        	} else if (mStatusCode == 3011) {
		        		
		        		payStatusCode=1001;
		        	} else if (mStatusCode == 3013) {
		        		
		        		payStatusCode=1001;
		        	} else if (mStatusCode == 3012) {
		        		
		        		payStatusCode=1005;
		        	} else if (mStatusCode == 7002) {
		        		
		        		payStatusCode=1001;
		        	} else if (mStatusCode == 7001) {
		        		
		        		payStatusCode=1001;
		        	} else {
		        		System.out.println("异常code--->" + mStatusCode);
		        		payStatusCode=1001;
		        	}
				
				// For 1001, DKSingle_SDK.DKsingle_doBilling is invoked before Lua is told.
				if (payStatusCode==1001) {
					DKSingle_SDK.DKsingle_doBilling();
				} 
				// Uses the static activity from the constructor, not the one passed to doBilling.
				callbackLua(activity, payCallback);
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	};
	 static public void callbackLua(Cocos2dxActivity activity,
				final int callback ){
		 
		 try {
				 // Lua functions are called on the cocos2d-x GL thread, not on the SDK's callback
				 // thread.
				 activity.runOnGLThread(new Runnable() {
						public void run() {
							// Sends the status, price and order id as one comma-joined string,
							// e.g. status 1000, price "6" and order "A1" give "1000,6,A1".
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
				             		callback,
				             		payStatusCode+","+orderPrice+","+mUserdata);
				             	 
				             	// The function is released after one call, so each luaFunctionId
				             	// serves a single purchase result.
				             	Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
				             	 
							
						}
					});
			 
		} catch (Exception e) {
			  e.printStackTrace();
		}
		 
	 
	 }
}
