/*
 * Connects the game's script side to an account and payment server and to loaded platform plugins.
 * Startup runs onCreate → GetSDKUrl (/CheckUrl) → initSdk (/InitSdk), which yields guid and the
 * account history. login and doLogin then exchange guest, bind-credential or SDK logins for a game
 * user id and learn the pay URL. Payments go showPayView → GenOrderId_v1 → showPayView_v1, which
 * dispatches to a pay plugin. HTTP runs on worker threads with replies posted to the GL thread,
 * plugin UI calls run on the UI thread, and guid, lastGameID, mGameIDList, sdkInitState and
 * lastLoginType are shared across all these callbacks.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.cocos2dx.plugins.CompleteCallback;
import org.cocos2dx.plugins.IPayBase;
import org.cocos2dx.plugins.IPlatBase;
import org.cocos2dx.plugins.IPluginBase;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlatUtils extends BasePlatUtils{
	
	private static final String TAG = "PlatUtils";
	
	private String vdid = null;
	/**
	 * Null until an /InitSdk reply succeeds; login uses it to decide whether to reinitialize
	 * first, and every server request encodes it.
	 */
	private String guid = null;
	/**
	 * Current game user id, sent as userid in quick login, binding and orders. It must be
	 * non-null, because URLEncoder.encode throws on null.
	 */
	private String lastGameID = "";
	/**
	 * Account history, newest first after SortAccList. The literal string "null" in bindAcc marks
	 * an entry with no bound account.
	 */
	private ArrayList<AccInfo> mGameIDList = new ArrayList<AccInfo>();
	
	/**
	 * Listener registered by setSdkInitCallback. initSdk's reply handler notifies it only when
	 * initSdk was started without its own cbEnd.
	 */
	private CompleteCallback sdkInitCallback = null;
	/**
	 * 0 means init not started, -1 means the /InitSdk request is in flight, 1 means its reply was
	 * handled, successful or not. initSdk only sends from 0.
	 */
	private int sdkInitState = 0;
	/**
	 * Set when the platform SDK login reports success and cleared by its logout callback;
	 * GenOrderId_v1 checks it before paying through the platform plugin.
	 */
	private boolean platLoginSucceed = false;
	/**
	 * Non-null while a login session is open; onDestroy, showExitView and the SDK logout callbacks
	 * emit userid_logout from it.
	 */
	private String lastLoginType = null;

	@Override
	public void onCreate(Activity act) {
		super.onCreate(act);
		// Starts the startup chain with no cbEnd, so the init result goes to sdkInitCallback if
		// one is registered by then.
		GetSDKUrl(act, null);
	}

	@Override
	public void onDestroy(Activity act) {
		
		// Closes an open session in the event log before the base class tears down.
		if(lastLoginType!=null)
		{
			logEvent("{\"event_type\":\"userid_logout\", \"user_type\":\""+ lastLoginType +"\", \"device_id\":\"" + getDeviceId() + "\"}");
			lastLoginType = null;
		}
		
		super.onDestroy(act);
	}
	
	@Override
	public void receiveNotification(String userInfo) 
	{
		callMethod("XGPush", "receiveNotification", userInfo);
	}
	
	/**
	 * Runs a GET through httpLogic against strSDKUrl on a new thread and stores the reply in cb as
	 * parsed JSON or raw text, depending on isJson.
	 */
	public void HttpGetRequest(final String url,final CompleteCallback cb,final boolean isJson)
	{
		Log.i(TAG, url);
		
		try
		{
			Thread httpThread = new Thread(){
				public void run() {
					try
					{
						String ret = httpLogic.Get(getContext(),strSDKUrl,url);
						Log.i(TAG, ret);
						if( ret.length() >= 0 )
						{
							if( isJson == true )
							{
								cb.setDataJson( ret );
							}
							else
							{
								cb.setDataString(ret);
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					// Reached after the catch too, so cb runs on the GL thread even when the
					// request threw; callbacks must check for missing data.
					runOnGLThread(cb);
				}
			};
			
			httpThread.start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Creating or starting the thread failed; cb is still posted, with no reply stored.
			runOnGLThread(cb);
		}
	}
	
	/**
	 * Same threading contract as HttpGetRequest, but POSTs data to host+url. Every server call
	 * below uses it with isJson true, so callbacks read their json field.
	 */
	public void HttpPostRequest(final String host,final String url,final String data,final CompleteCallback cb,final boolean isJson)
	{
		
		Log.v("chuizi","HttpPostRequest " + host + url);
		
		try
		{
			Thread httpThread = new Thread(){
				public void run() {
					try
					{
						String ret = httpLogic.Post(getContext(),host,url,data);
						if( ret.length() >= 0 )
						{
							if( isJson == true )
							{
								cb.setDataJson( ret );
							}
							else
							{
								cb.setDataString(ret);
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					runOnGLThread(cb);
				}
			};
			
			httpThread.start();
		}
		catch(Exception e)
		{
			Log.v("chuizi","Thread catch");
			e.printStackTrace();
			runOnGLThread(cb);
		}
	}
	
	/**
	 * Asks the current strSDKUrl for the logic server address and, when logicurl is returned,
	 * replaces strSDKUrl before init. An error code, a malformed reply or no reply still leads to
	 * initSdk with the same cbEnd.
	 */
	public void GetSDKUrl(final Context ctx,final CompleteCallback cbEnd)
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put("channelid", URLEncoder.encode(""+getPlatformId(), "utf-8"));
			jsonObj.put("appkey",szAppKey);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		Log.v("chuizi","GetSDKUrl = " + strSDKUrl);
		// 获取SDK网址汇总
		HttpPostRequest(strSDKUrl,"/CheckUrl",jsonObj.toString(),new CompleteCallback(){
		
			@Override
			public void run() {
				if( json != null )
				{
					try
					{
						if( json.has("logicurl") )
						{
							Log.v("chuizi","strSDKUrl change src : " + strSDKUrl + " / dest : "+json.getString("logicurl"));
							strSDKUrl = json.getString("logicurl");
						}
						else
						{
							int errcode = json.getInt("errcode");
							Log.v("chuizi","errcode : "+errcode);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						// Placed in finally so a reply that throws, e.g. one with neither logicurl
						// nor errcode, still continues to init.
						initSdk(ctx,cbEnd);
					}
				}
				else
				{
					initSdk(ctx,cbEnd);
				}
			}
		
		}, true);
	}
	
	/**
	 * Posts device identifiers, package info and installed payment apps to /InitSdk. It returns
	 * true in every path; the real outcome arrives later in cbEnd, in sdkInitCallback, or as an
	 * automatic guest login.
	 */
	public boolean initSdk(final Context ctx,final CompleteCallback cbEnd)
	{
		// When init is in flight (-1) or done (1), nothing is sent and cbEnd is not called.
		// ReSdkInitCallback and resetSdkServerUrl set the state to 0 first.
		if( sdkInitState != 0 )
		{
			Log.i(TAG, "");
			return true;
		}
		
		Log.i(TAG, "");
		
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put("channelid", URLEncoder.encode(""+getPlatformId(), "utf-8"));
			jsonObj.put("devicetype", URLEncoder.encode(Build.MODEL, "utf-8"));
			jsonObj.put("packver",versionName);
			jsonObj.put("packname",pkName);
			jsonObj.put("appkey",szAppKey);
			
			// Each identifier is URL-encoded when known. A null value or the string "null" is sent
			// as the literal "null", so the payload always carries every key.
			if( szImei != null && !szImei.equals("null") )
			{
				jsonObj.put("imei", URLEncoder.encode(szImei, "utf-8"));
			}
			else
			{
				jsonObj.put("imei", "null");
			}
			
			if( szDevIDShort != null && !szDevIDShort.equals("null") )
			{
				jsonObj.put("devidshort", URLEncoder.encode(szDevIDShort, "utf-8"));
			}
			else
			{
				jsonObj.put("devidshort", "null");
			}
			
			if( szAndroidID != null && !szAndroidID.equals("null") )
			{
				jsonObj.put("androidid", URLEncoder.encode(szAndroidID, "utf-8"));
			}
			else
			{
				jsonObj.put("androidid", "null");
			}
			
			if( szWLANMAC != null && !szWLANMAC.equals("null") )
			{
				jsonObj.put("wlanmac", URLEncoder.encode(szWLANMAC, "utf-8"));
			}
			else
			{
				jsonObj.put("wlanmac", "null");
			}
			
			if( szBTMAC != null && !szBTMAC.equals("null") )
			{
				jsonObj.put("btmac", URLEncoder.encode(szBTMAC, "utf-8"));
			}
			else
			{
				jsonObj.put("btmac", "null");
			}
			
			// Detected payment apps go out as a JSON array serialized to text, not as a nested
			// array.
			JSONArray setupArray = new JSONArray();
			if( AppUtils.checkAliPayInstalled(ctx) )
			{
				setupArray.put("alipay");
			}
			if( AppUtils.isWeixinAvilible(ctx) )
			{
				setupArray.put("wxpay");
			}
			jsonObj.put("setup", setupArray.toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		

		// Marked in flight before the request, so a second call during the round trip returns
		// early.
		sdkInitState = -1;
		Log.v("chuizi","initSdk strSDKUrl = " + strSDKUrl);
		// 初始化SDK
		HttpPostRequest(strSDKUrl,"/InitSdk",jsonObj.toString(),new CompleteCallback(){

			@Override
			public void run() {
				
				// Set first, so a failed or malformed reply also ends the in-flight state; a retry
				// then needs ReSdkInitCallback.
				sdkInitState = 1;
				
				String ret = "failed";
				if( json != null )
				{
					Log.v("chuizi","initSdk callback json = " + json.toString());
					try
					{
						// The history is rebuilt from each init reply and is left empty when the
						// reply reports failure.
						mGameIDList.clear();
						if( json.getInt("") == 1 )
						{
							guid = json.getString("guid");
							if( json.has("acclist") )
							{
								JSONArray array = json.getJSONArray("acclist");
								Log.v("PlatUtils"," " + array);
								for(int n=0;n<array.length();n++ )
								{
									JSONObject user = (JSONObject)array.get(n);
									AccInfo accInfo = new AccInfo();
									accInfo.gameid = user.getString("gameid");
									accInfo.bindAcc = user.getString("bindacc");
									
									mGameIDList.add(accInfo);
									
									// The first listed account becomes current unless
									// defaultuserid below overrides it.
									if(n==0)
									{
										lastGameID = accInfo.gameid;
									}
								}
							}
							
							if( json.has("defaultuserid") )
							{
								lastGameID = json.getString("defaultuserid");
								Log.v("chuizi",""+lastGameID);
							}
							SortAccListEx();
							
							ret = "";
						}
						else
						{
							ret = json.getString("errinfo");
							showToast("");
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					showToast("");
				}
				
				
				// Counts init completions across launches in SharedPreferences and reports the
				// count in device_init. The counter also rises when init failed, and stays 0 in
				// the event if storage throws.
				int itimes = 0;
				try
				{
					SharedPreferences sp = getContext().getSharedPreferences("", Context.MODE_PRIVATE);
					itimes = sp.getInt("init_times", 0);
					itimes++;
					SharedPreferences.Editor editor = sp.edit();
				    editor.putInt("init_times", itimes);
				    editor.commit();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				logEvent("{\"event_type\":\"device_init\", \"init_times\":" + itimes + ", \"device_id\":\"" + getDeviceId() + "\"}");
				String platStr = platInstance.getPluginId();
				Log.v(TAG,""+platStr);
				// When the platform plugin id matches the tested value, init goes straight to a
				// guest login (kind 1) with cbEnd, or with a do-nothing callback. ret is then not
				// delivered.
				if (platStr.equals(""))
				{
					Log.v(TAG,"");
					if( cbEnd != null )
						login(1, "", cbEnd, null);
					else
					{
						CompleteCallback cbLogin = new CompleteCallback(){

							@Override
							public void run() {
								return;
							}
							
						};
						login(1, "", cbLogin, null);
					}
					
					return;
				}
				
				Log.v(TAG,"");
				// Otherwise ret is delivered: cleared on success, else "failed" or the server's
				// errinfo. cbEnd takes precedence, and only one of the two listeners is notified.
				if( cbEnd != null )
				{
					cbEnd.setDataString(ret);
					runOnGLThread(cbEnd);
				}
				else if(sdkInitCallback!=null)
				{
					sdkInitCallback.setDataString(ret);
					runOnGLThread(sdkInitCallback);
				}
			}
		
		}, true);
		
		return true;
	}
	
	/**
	 * Maps types 1 to 5 to the device identifiers cached by the base class; any other type yields
	 * an empty string.
	 */
	public String GetDevValue(int type)
	{
        if (type == 1 ) //imei
            return szImei;
        else if (type == 2) //short device id
            return szDevIDShort;
        else if (type == 3) //android id
            return szAndroidID;
        else if (type == 4) //wlan mac
            return szWLANMAC;
        else if (type == 5) //b 蓝芽
            return szBTMAC;


        return "";
	}
	
	public String GetGameID()
	{
		return lastGameID;
	}

	public void SetGameID(String gameid)
	{
		lastGameID = gameid;
	}
	
	/**
	 * One history entry. bindAcc holds the string "null" when no account is bound, which is the
	 * value both sort methods test.
	 */
	static class AccInfo{
		public String gameid;
		public String bindAcc;
	}
	
	/**
	 * Puts gameid at the front with binding acc, makes it current and drops its older entry. The
	 * scan stops at that match and remembers the last unbound entry at index 5 or later, which is
	 * moved to index 4 afterwards. Example: [A,B,C,D,E,F*,G*] with new X finds G* at 6, gives
	 * [X,A,B,C,D,E,F*,G*], then [X,A,B,C,G*,D,E,F*].
	 */
	public void SortAccList(String gameid,String acc)
	{
		AccInfo guset = null;
		int guset_N = 0;
		for(int n=0;n<mGameIDList.size();n++)
		{
			if( mGameIDList.get(n).gameid.equals(gameid))
			{
				mGameIDList.remove(n);
				break;
			}
			else if( mGameIDList.get(n).bindAcc.equals("null"))
			{
				if( n >= 5)
				{
					guset = mGameIDList.get(n);
					guset_N = n;
				}
			}
		}
		
		AccInfo info = new AccInfo();
		info.gameid = gameid;
		info.bindAcc = acc;
		
		mGameIDList.add(0,info);
		
		lastGameID = gameid;
		
		// guset_N is only set when n >= 5, so this test just asks whether such an entry was found.
		if(guset_N>4)
		{
			// Removed by object rather than index, because the insertion at 0 shifted every index
			// by one.
			mGameIDList.remove(guset);
			mGameIDList.add(4,guset);
		}
	}
	
	/**
	 * Same promotion without inserting anything. The last unbound entry at index 5 or later is
	 * removed by index and reinserted at 4. For example, [A,B,C,D,E,F*] becomes [A,B,C,D,F*,E].
	 * Lists of five or fewer entries stay as they are.
	 */
	public void SortAccListEx() 
	{
		AccInfo guset = null;
		int guset_N = 0;
		Log.v("getAccountHistory","mGameIDList.size() = " + mGameIDList.size());
			for(int n=0;n<mGameIDList.size();n++)
			{
				Log.v("getAccountHistory","mGameIDList.get(n).bindAcc="+mGameIDList.get(n).bindAcc);
				if( mGameIDList.get(n).bindAcc.equals("null"))
				{
					Log.v("getAccountHistory",""+(n));
					if( n >= 5)
					{
						guset = mGameIDList.get(n);
						guset_N = n;
						Log.v("getAccountHistory",""+(guset_N));
					}
				}
				Log.v("getAccountHistory",""+(n));
			}
			
			Log.v("getAccountHistory",""+(guset_N));
			if(guset_N>4)
			{
				mGameIDList.remove(guset_N);
				mGameIDList.add(4,guset);
				Log.v("getAccountHistory",""+(guset_N));
			}
	}
	
	/**
	 * Serializes the history as gameid#bindAcc pairs joined by @. For example, entries
	 * (101,"null") and (102,"acc1") give "101#null@102#acc1". An empty list, or any exception,
	 * gives an empty string.
	 */
	public String getAccountHistory()
	{
		try
		{
			String s = "";
			// Reorders the stored list in place, not just the output.
			SortAccListEx();
			for(int n=0;n<mGameIDList.size();n++)
			{
				s += mGameIDList.get(n).gameid + "#" + mGameIDList.get(n).bindAcc;
				if( n+1 < mGameIDList.size())
				{
					s+="@";
				}
			}
			Log.v("getAccountHistory",s);
			return s;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	// 重新初始化
	@Override
	public void ReSdkInitCallback(CompleteCallback cbEnd) {
		// With the state cleared, initSdk sends again, and the chain restarts from /CheckUrl
		// against the current strSDKUrl.
		sdkInitState = 0;
		GetSDKUrl(getContext(),cbEnd);
	}
	
	// 重置服务器地址
	public void resetSdkServerUrl(String url)
	{
		// Resets only when the address changes or either side is null. It then clears identity,
		// history and the pending listener, and calls initSdk directly with no cbEnd, skipping
		// /CheckUrl.
		if( url == null || sdkServer == null || !url.equals(sdkServer) )
		{
			sdkServer = url;
			strSDKUrl = sdkServer;
			vdid = null;
			guid = null;
			lastGameID = "";
			mGameIDList = new ArrayList<AccInfo>();
			sdkInitCallback = null;
			sdkInitState = 0;
			initSdk(getContext(),null);
		}
	}
	
	public void setSdkInitCallback(CompleteCallback cbEnd)
	{
		sdkInitCallback = cbEnd;
		// State 1 means init already finished, so the listener is answered at once, with "failed"
		// when no guid was obtained. Otherwise it waits for initSdk's reply.
		if( sdkInitState != -1 && sdkInitState != 0 )
		{
			sdkInitCallback.setDataString(guid!=null?"":"failed");
			runOnGLThread(sdkInitCallback);
		}
	}
	
	public void registerNotificationHandler(CompleteCallback handler)
	{
		callMethod("XGPush", "registerNotificationHandler", handler);
	}
	
	public void localNotification(int itvl, String body, int badge, String action, String params)
	{
		// Only itvl, body and params are passed on; badge and action are not.
		callMethod("XGPush", "localNotification", itvl, body, params);
	}
	
	public void clearAllNotification()
	{
		callMethod("XGPush", "clearAllNotification");
	}
	
	public void registerReyun(String account) {
		callMethod("ReyunCPA", "registerFromGame", account);
	}
	
	public void setNotificationTag(String tag) 
	{
		callMethod("XGPush", "setNotificationTag",tag);
	}
	
	public void bandingXGAccount(String account) 
	{
		callMethod("XGPush", "bandingXGAccount",account);
	}
	
	public String getXGToken()
	{
		// Any failure of the module lookup or the call, including a non-String result, leaves the
		// empty token.
		String token = "";
		try{
			token = (String) getModule("XGPush").callMethod("getToken");
		}catch (Exception e) {
		}
		return token;
	}
	
	// 绑定账号
	public void bindAccount(final String bindAcc,final String bindPass,final CompleteCallback cbEnd)
	{
		// Binds the credentials to the current lastGameID. On code 1 the current id moves to the
		// front of the history with its new binding. If guid or lastGameID is null, encoding
		// throws, the exception is only logged, and cbEnd is not called.
		try
		{
			String _bindAcc = URLEncoder.encode(bindAcc, "utf-8");
			String _bindPass = URLEncoder.encode(bindPass, "utf-8");
			String _guid = URLEncoder.encode(guid, "utf-8");
			String _lastGameID = URLEncoder.encode(lastGameID, "utf-8");
			String _platId = URLEncoder.encode(""+getPlatformId(), "utf-8");
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("guid",_guid);
			jsonObj.put("bindacc",_bindAcc);
			jsonObj.put("bindpass",_bindPass);
			jsonObj.put("userid", _lastGameID);
			jsonObj.put("channelid",_platId);
			
			HttpPostRequest(strSDKUrl,"/BindAccount",jsonObj.toString(),new CompleteCallback(){

				@Override
				public void run() {
					// Stays "failed" when there is no reply or the status field is absent.
					String ret = "failed";
					if( json != null )
					{
						try
						{
							if( json.has("") )
							{
								if( json.getInt("") == 1 )
								{
									ret = "";
									SortAccList(lastGameID, bindAcc);
								}
								else
								{
									ret = json.getString("errinfo");
								}
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					
					cbEnd.invoke(ret);
				}
			
			}, true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the request for one login kind and posts it to strSDKUrl. The reply handler updates
	 * history, pay URL and platform arguments, then hands cbLogin a Lua-table-like string or an
	 * {err=[[...]]} string.
	 */
	public void doLogin(final int loginType,JSONObject platData,final String bindAcc,final String bindPass,final CompleteCallback cbLogin)
	{
		Log.v("chuizi","doLogin   " + loginType);
		String url = "";
		String _platAcc = null;
		String _retCode = null;
		JSONObject jsonObj = new JSONObject();
		int _userType = 2;
		
		Log.v("chuizi","doLogin ");
		
		try
		{
			// platData comes from the platform SDK. userId is required; the exchange code and
			// userType are optional, and userType defaults to 2.
			if( platData != null )
			{
				String platAcc = platData.getString("userId");
				_platAcc = URLEncoder.encode(platAcc, "utf-8");
				// 是否存在代码
				if( platData.has("") )
				{
					String retCode = platData.getString("");
					_retCode = URLEncoder.encode(retCode, "utf-8");
				}
				if(platData.has("userType"))
				{
					_userType = platData.getInt("userType");
				}
			}
			String _bindAcc = URLEncoder.encode(bindAcc, "utf-8");
			String _bindPass = URLEncoder.encode(bindPass, "utf-8");
			String _guid = URLEncoder.encode(guid, "utf-8");
			String _lastGameID = URLEncoder.encode(lastGameID, "utf-8");
			String _platId = URLEncoder.encode(""+getPlatformId(), "utf-8");
			
			jsonObj.put("guid",_guid);
			jsonObj.put("channelid",_platId);
			
			Log.v(TAG,String.valueOf(loginType));
			// Kinds 1 and 6 use quick login, 2 uses the platform plugin's own endpoint, 5 a fixed
			// plugin path, and 3 and 4 log in or register with bind credentials. Any other kind
			// posts to an empty path.
			if(loginType == 1 || loginType == 6)
			{
				url = "/login_Quick";
				// Both tests hold exactly when the id is non-empty; otherwise the userid key is
				// left out.
				if( _lastGameID.length() != 0 || !_lastGameID.equals(""))
				{
					jsonObj.put("userid", _lastGameID);
				}
			}
			else if( loginType == 2)
			{
				url = String.format("/login_%s",platInstance.getPluginId());
				jsonObj.put("platacc",_platAcc);
				jsonObj.put("excode", _retCode);
			}else if( loginType == 5)
			{
				url = String.format("/login_%s","Tencent");
				jsonObj.put("platacc",_platAcc);
				jsonObj.put("excode", _retCode);
			}
			else if( loginType == 3 || loginType == 4)
			{
				if( loginType == 3)
				{
					url = "/login_BindAccLogin";
				}
				else
				{
					url = "/login_BindAccReg";
				}
				jsonObj.put("bindacc",_bindAcc);
				jsonObj.put("bindpass",_bindPass);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any encoding or JSON failure, e.g. a null guid or a platData without userId, ends
			// here without a request.
			cbLogin.invoke("{err=[[err exception]]}");
			return;
		}
		
		// Copied to a final for the callback; it only matters for kind 2.
		final int _userType_chuizi = _userType;
		CompleteCallback cbEnd = new CompleteCallback(){

			@Override
			public void run() {
				try
				{
					Log.v(TAG,"sss");
					if( json == null )
					{
						cbLogin.invoke("");
					}
					else
					{
						// 返回数据中是否存在
						if( !json.has("") )
						{
							cbLogin.invoke("");
						}
						else
						{
							// 判断返回结果
							if( json.getInt("") == 1 )
							{
								Log.v(TAG,""+json.getInt(""));
								String id = json.getString("gameid");
								
								String acc = "null";
								if( json.has("bindacc") )
								{
									acc = json.getString("bindacc");
								}
								
								String isnew = "0";
								if( json.has("new") )
								{
									isnew = json.getString("new");
								}
								
								// 获取支付
								if( json.has("payurl") )
								{
									// GenOrderId_v1 needs this pay URL, so paying requires an
									// earlier login reply that carried it.
									strPayUrl = json.getString("payurl");
								}
								
								
								if( json.has("") )
								{
									strPlatArgs = json.getString("");
								}
								// The logged-in id becomes current and moves to the front of the
								// history.
								SortAccList(id,acc);
								
								String xgToken="";
								try{
									xgToken = (String) getModule("XGPush").callMethod("getToken");
								}catch (Exception e) {
									e.printStackTrace();
								}
								
								String token = "";
								if( json.has("token") )
								{
									token = json.getString("token");
								}
								
								// Example for a guest: {userId = '101', platformId = '7', token =
								// 'abc', xgtoken = '', userType = 1}. For kind 2, userType comes
								// from platData instead.
								String ret = String.format("{userId = '%s', platformId = '%s', " +
										"token = '%s', xgtoken = '%s', userType = %d}", id, ""+getPlatformId(),
										 token, xgToken, loginType == 2? _userType_chuizi:loginType);
								
								// A still-open session is closed in the event log before the new
								// login event.
								if(lastLoginType!=null)
								{
									logEvent("{\"event_type\":\"userid_logout\", \"user_type\":\""+ lastLoginType +"\", \"device_id\":\"" + getDeviceId() + "\"}");
								}
								
								// Every branch leaves lastLoginType non-null, which marks the
								// session open for the later logout event.
								switch (loginType)
								{
								case 1:
									lastLoginType = "";
									break;
									
								case 2:
									lastLoginType = "";
									break;
									
								case 3:
								case 4:
									lastLoginType = "";
									break;
									
								case 5:
									lastLoginType = "";
									break;
								default:
									lastLoginType = "";
									break;
								}
								
								logEvent("{\"event_type\":\"userid_login\", \"user_type\":\""+ lastLoginType +"\", \"user_id\":\""+  id  +"\", \"new_user_id\":" + isnew + ", \"device_id\":\"" + getDeviceId() + "\"}");
								
								cbLogin.invoke(ret);
								Log.v(TAG,"cbLogin");
							}
							else
							{
								cbLogin.invoke("{err=[["+json.getString("errinfo")+"]]}");
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					
					cbLogin.invoke("{err=[[err exception]]}");
				}
		
			}
			
		};
		
		Log.v(TAG,strSDKUrl+"-->>>>--url");
		HttpPostRequest(strSDKUrl,url,jsonObj.toString(),cbEnd, true);
	}
	
	@Override
	public void CheckLogin(JSONObject platData,final CompleteCallback cbLogin)
	{
	}
	
	/**
	 * Wraps Lua callback ids as functors and starts a platform SDK login (kind 2). With no guid
	 * yet, cbLogin first receives {errInit = 1}, and login then reinitializes and retries.
	 */
	public void loginFromLua(int callbackLogin, int callbackLogout)
	{
		Log.v(TAG, "loginFromLua");

		PlatUtilsForLua.LuaFunctor cbLogin = new PlatUtilsForLua.LuaFunctor(callbackLogin);
		PlatUtilsForLua.LuaFunctor cbLogout = new PlatUtilsForLua.LuaFunctor(callbackLogout);
		
		if( guid == null )
		{
			String ret = "{errInit = 1}";
			cbLogin.invoke(ret);
		}
		
		login(2, "{}", cbLogin, cbLogout);
	}
	
	/**
	 * As loginFromLua, but with kind 3, the module-based SDK login.
	 */
	public void loginFromLuaByXL(int callbackLogin, int callbackLogout)
	{
		Log.v(TAG, "loginFromLua loginFromLuaByXL");

		PlatUtilsForLua.LuaFunctor cbLogin = new PlatUtilsForLua.LuaFunctor(callbackLogin);
		PlatUtilsForLua.LuaFunctor cbLogout = new PlatUtilsForLua.LuaFunctor(callbackLogout);
		
		if( guid == null )
		{
			String ret = "{errInit = 1}";
			cbLogin.invoke(ret);
		}
		
		login(3, "{}", cbLogin, cbLogout);
	}
	
	/**
	 * As loginFromLua, but with kind 6, which doLogin sends as a quick login.
	 */
	public void BindUserFromLua(int callbackLogin, int callbackLogout)
	{
		Log.v(TAG, "loginFromLua BindUserFromLua");

		PlatUtilsForLua.LuaFunctor cbLogin = new PlatUtilsForLua.LuaFunctor(callbackLogin);
		PlatUtilsForLua.LuaFunctor cbLogout = new PlatUtilsForLua.LuaFunctor(callbackLogout);
		
		if( guid == null )
		{
			String ret = "{errInit = 1}";
			cbLogin.invoke(ret);
		}
		
		login(6, "{}", cbLogin, cbLogout);
	}
	
	/**
	 * Reruns the whole init chain. Once its reply arrives, login is retried only if a guid was
	 * obtained, otherwise cbLogin gets {errInit = 1}, so the retry does not come back here.
	 */
	public void initSDKAndLogin(final int loginType,final String loginParams,final CompleteCallback cbLogin, final CompleteCallback cbLogout)
	{
		Log.i(TAG, "");
		CompleteCallback _cbLogin = new CompleteCallback()
		{

			@Override
			public void run() {
				if( guid != null )
				{
					login(loginType,loginParams,cbLogin,cbLogout);
				}
				else
				{
					cbLogin.invoke("{errInit = 1}");
				}
			}
		
		};
		
		ReSdkInitCallback(_cbLogin);
	}
	
	/**
	 * Returns false only when it had to reinitialize first; the outcome comes later through
	 * cbLogin. Kinds other than 1, 2, 3 and 6 do nothing here and return true.
	 */
	public boolean login(final int loginType,final String loginParams,final CompleteCallback cbLogin,final CompleteCallback cbLogout) 
	{
		
		if( guid == null )
		{
			Log.v(TAG, "");
			initSDKAndLogin(loginType,loginParams,cbLogin,cbLogout);
			return false;
		}
		
		if(loginType == 1)
		{
			logEvent("{\"event_type\":\"userid_prepare\", \"login_type\":\"guest\", \"device_id\":\"" + getDeviceId() + "\"}");
			doLogin(1,null,"","",cbLogin);
			return true;
		}
		else if(loginType == 6)
		{
			doLogin(6,null,"","",cbLogin);
			return true;
		}
		else if(loginType == 2)
		{
			logEvent("{\"event_type\":\"userid_prepare\", \"login_type\":\"platacc\", \"device_id\":\"" + getDeviceId() + "\"}");
		
			try
			{
				Class<IPlatBase> c = IPlatBase.class;
				final JSONObject json = new JSONObject(loginParams);
				// The platform plugin must implement loginUseSdk; without it, a platform login
				// falls back to a guest login.
				if( checkValidate(c,platInstance.getClass(),"loginUseSdk",json,cbLogin,cbLogout) )
				{
					// 用户登录完成回调
					final CompleteCallback _cbLogin = new CompleteCallback(){
	
						@Override
						public void run() {
							// json here is the callback's inherited field holding the SDK's
							// result, which shadows the loginParams object above.
							String ret = "";
							if( json != null )
							{
								try
								{
									if( json.getInt("") == 1 )
									{
										// Marks the SDK session so payments may use the platform
										// plugin, then exchanges the SDK result for a game login.
										platLoginSucceed = true;
										doLogin(2,json,"","",cbLogin);
										return;
									}
									else
									{
										if( json.has("errinfo") )
										{
											ret = String.format("{\"err\":\"%s\"}", json.getString("errinfo"));
										}
										else
										{
											ret = "{}";
										}
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
									ret = "{err='error json'}";
								}
							}
							
							cbLogin.invoke(ret);
						}
					};
					
					// 退出完成回调
					final CompleteCallback _cbLogout = new CompleteCallback(){
	
						@Override
						public void run() {
							platLoginSucceed = false;
							logEvent("{\"event_type\":\"userid_logout\", \"user_type\":\""+ lastLoginType +"\", \"device_id\":\"" + getDeviceId() + "\"}");
							lastLoginType = null;
							cbLogout.invoke(data);
						}
						
					};
					
					
					// 执行登录
					runOnUiThread(new Runnable(){
	
						@Override
						public void run() {
							// SDK login UI runs on the UI thread; results return through _cbLogin
							// and _cbLogout.
							platInstance.loginUseSdk(json, _cbLogin, _cbLogout);
						}
					});
				}
				else
				{
					doLogin(1,null,"","",cbLogin);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return true;
		}
		else if(loginType == 3)
		{
				try
				{
					final JSONObject json = new JSONObject(loginParams);
					// Looked up by class name among loaded modules. If the module is absent or
					// lacks loginUseSdk, control reaches the {} reply below.
					final IPlatBase TencentC = (IPlatBase)loadedModules.get("org.cocos2dx.plugins.Tencent");
					if(TencentC!=null)
					{
						if( checkValidate(IPlatBase.class, TencentC.getClass(),"loginUseSdk",json,cbLogin,cbLogout) )
						{
							// 用户登录完成回调
							final CompleteCallback _cbLogin = new CompleteCallback(){

								@Override
								public void run() {
									String ret = "";
									if( json != null )
									{
										try
										{
											if( json.getInt("") == 1 )
											{
												// On success the SDK result itself goes to the
												// script; this kind makes no server login here.
												cbLogin.invoke(json.toString());
												return;
											}
											else
											{
												if( json.has("errinfo") )
												{
													ret = String.format("{\"err\":\"%s\"}", json.getString("errinfo"));
												}
												else
												{
													ret = "{}";
												}
											}
										}
										catch (Exception e)
										{
											e.printStackTrace();
											ret = "{\"err\":\"error json\"}";
										}
									}
									
									cbLogin.invoke(ret);
								}
							};
							
							// 退出完成回调
							final CompleteCallback _cbLogout = new CompleteCallback(){

								@Override
								public void run() {
									logEvent("{\"event_type\":\"userid_logout\", \"user_type\":\""+ lastLoginType +"\", \"device_id\":\"" + getDeviceId() + "\"}");
									lastLoginType = null;
									cbLogout.invoke(data);
								}
								
							};
							
							
							// 执行登录
							runOnUiThread(new Runnable(){
			
								@Override
								public void run() {
									TencentC.loginUseSdk(json, _cbLogin, _cbLogout);
								}
							});
							return true;
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// No usable module: the caller still hears of it.
				cbLogin.invoke("{}");
		}
		
		return true;

	}

	public void bindAccountLogin(String bindAcc,String bindPass, final CompleteCallback cbLogin, final CompleteCallback cbLogout)
	{
		// Skips login's guid check, so a null guid yields the {err=[[err exception]]} reply from
		// doLogin.
		logEvent("{\"event_type\":\"userid_prepare\", \"login_type\":\"bindacc\", \"device_id\":\"" + getDeviceId() + "\"}");
		doLogin(3,null,bindAcc,bindPass,cbLogin);
	}

	public void createAccount(String bindAcc,String bindPass, final CompleteCallback cbLogin, final CompleteCallback cbLogout) 
	{
		// Registration with bind credentials (kind 4), with the same guid precondition as
		// bindAccountLogin.
		logEvent("{\"event_type\":\"userid_prepare\", \"login_type\":\"createacc\", \"device_id\":\"" + getDeviceId() + "\"}");
		doLogin(4,null,bindAcc,bindPass,cbLogin);
	}
	
	public void removeAccHistory(final String gameid,final CompleteCallback cbEnd)
	{
		// Deletes the id on the server and, on code 1, from the local history. If guid or gameid
		// is null, the exception is only logged and cbEnd is not called.
		try
		{
			String _guid = URLEncoder.encode(guid, "utf-8");
			String _gameID = URLEncoder.encode(gameid, "utf-8");
			String _platId = URLEncoder.encode(""+getPlatformId(), "utf-8");
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("guid",_guid);
			jsonObj.put("userid",_gameID);
			jsonObj.put("channelid",_platId);
			
			HttpPostRequest(strSDKUrl,"/DelGameID",jsonObj.toString(),new CompleteCallback(){

				@Override
				public void run() {
					String ret = "failed";
					if( json == null )
					{
						cbEnd.invoke("");
					}
					else
					{
						try
						{
							if( json.getInt("") == 1 )
							{
								ret = "";
								DelGameID(gameid);
							}
							else
							{
								ret = "{err=[["+json.getString("errinfo")+"]]}";
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						
						cbEnd.invoke(ret);
					}
				}
			
			}, true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the first entry with this id and makes the new head current, or an empty id when the
	 * list is empty. The current id changes even when val was not found.
	 */
	public void DelGameID(String val)
	{
		for(int n=0;n<mGameIDList.size();n++)
		{
			if( mGameIDList.get(n).gameid.equals(val))
			{
				mGameIDList.remove(n);
				break;
			}
		}
		
		if( mGameIDList.size() == 0 )
		{
			lastGameID = "";
		}
		else
		{
			lastGameID = mGameIDList.get(0).gameid;
		}
	}
	
	public boolean showUserCenter() 
	{
		// The UI-thread call is queued regardless; the return value only reports whether the
		// plugin implements showUserCenter.
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				platInstance.showUserCenter();
			}
		});
		return checkValidate(IPlatBase.class,platInstance.getClass(),"showUserCenter");
	}
	
	public void loginAndShowPayView(final String pluginId,final JSONObject jsonOrder,final CompleteCallback cbEnd)
	{
		Log.i(TAG, ""+GetGameID());

		CompleteCallback _cbLogin = new CompleteCallback(){

			@Override
			public void run() {
				showPayView(pluginId,jsonOrder,cbEnd);
			}
		
		};
		
		// Passes the order through GetSDKUrl so that showPayView runs from the init chain's cbEnd.
		GetSDKUrl(getContext(),_cbLogin);
	}
	
	/**
	 * Tries to parse after dropping the first character, then the whole text. For example,
	 * "x{\"a\":1}" parses from the brace, while "{\"a\":1}" fails the first try and parses whole.
	 * Returns null for null input or when both tries fail.
	 */
	public JSONObject strToJson(String jsonExt)
	{
		JSONObject jExt = null;
		if(jsonExt!=null)
		{
			try
			{
				jExt = new JSONObject(jsonExt.substring(1,jsonExt.length()));
			}
			catch(Exception e)
			{
			}
			try
			{
				jExt = jExt==null?new JSONObject(jsonExt):jExt;
			}
			catch(Exception e)
			{
			}
		}
		return jExt;
	}
	
	public void showWebPay(final String jsonOrder,final int luaFunctionId)
	{
		Log.i(TAG, ""+jsonOrder);
		PlatUtilsForLua.LuaFunctor cbEnd = new PlatUtilsForLua.LuaFunctor(luaFunctionId);
		showPayView("WebPay", strToJson(jsonOrder),cbEnd);
	}
	
	private void GenOrderId_v1(final String pluginId, final JSONObject jsonOrder,
			final CompleteCallback cbEnd)
	{
		// Requests an order from the pay server and routes on its code. A missing productId,
		// productName, price or other key read from jsonOrder throws into the outer catch, which
		// still answers cbEnd.
		try
		{
			JSONObject ojson = new JSONObject();
			ojson.put("guid", guid);
			ojson.put("userid", GetGameID());
			ojson.put("channelId", getPlatformId());
			ojson.put("payChannel", pluginId);
			ojson.put("productId", jsonOrder.getString("productId"));
			ojson.put("productName", jsonOrder.getString("productName"));
			ojson.put("price", jsonOrder.getString("price"));
			ojson.put("count", 1);
			ojson.put("roleId", "0");
			ojson.put("serverId", 0);
			ojson.put("", jsonOrder.getString("orderId"));
			ojson.put("", jsonOrder.getString(""));
			
			if( jsonOrder.has("isphone") )
			{
				ojson.put("isphone", jsonOrder.getString("isphone"));
			}
			
			
			// strPayUrl is set only by a login reply carrying payurl.
			if( strPayUrl == null || strPayUrl.length()==0)
			{
				Log.v("chuizi","strPayUrl is null");
				cbEnd.invoke("{err = [[strPayUrl is null]]}");
				return;
			}
						
			HttpPostRequest(strPayUrl, "/GenOrderId_v2", ojson.toString(), new CompleteCallback(){
				@Override
				public void run() {

					Log.v("chuizi","");
					try {
						
						if( json == null )
						{
							Log.v("chuizi","");
							cbEnd.invoke("");
						}
						else if( !json.has("") )
						{
							// 不存在
							Log.v("chuizi","");
							cbEnd.invoke("");
						}
						else if(json.getInt("") == 2008)
						{
							// Restarts the whole payment from showPayView once the init chain
							// answers.
							Log.v("chuizi","ReSdkInitCallback");
							// 需要重新初始化
							ReSdkInitCallback(new CompleteCallback(){
								@Override
								public void run() {
									showPayView(pluginId,jsonOrder,cbEnd);
								}
							});
						}
						else if( json.getInt("") != 1 )
						{
							String errInfo = json.getString("errinfo");
							Log.v("chuizi",errInfo);
							cbEnd.invoke("{err = [["+errInfo+"]]}");
						}
						else
						{
							// 显示支付界面，平台未登录时先重新登录
							runOnUiThread(new Runnable() 
							{
								@Override
								public void run() {
									
									try {
										
										Log.v("chuizi","else runOnUiThread!");
										String payChannel = json.getString("pluginId");
										// Read as (not PlatPay and not the platform plugin) or
										// platLoginSucceed. Other pay plugins go straight to
										// payment, while platform payment needs an SDK login
										// first. For example, PlatPay with platLoginSucceed false
										// goes to loginAndShowPayView.
										if( !payChannel.equals("PlatPay") && !platInstance.getPluginId().equals(payChannel) || platLoginSucceed )
										{
											showPayView_v1(json.toString(),cbEnd);
										}
										else
										{
											Log.v("chuizi","else !platLoginSucceed");
											loginAndShowPayView(pluginId, jsonOrder,  cbEnd);
										}
										
									} catch (Exception e) {
										Log.v("chuizi","e.printStackTrace!");
										e.printStackTrace();
										cbEnd.invoke("");
									}
								}
							});
						}
					} catch (Exception e) {
						Log.v("chuizi","e.printStackTrace!!");
						e.printStackTrace();
						cbEnd.invoke("");
					}
				}
			}, true);
		}
		catch(Exception e)
		{
			Log.v("chuizi","e.printStackTrace!!!");
			e.printStackTrace();
			cbEnd.invoke("");
		}
	}
	
	public void showPayView_v1(String json,CompleteCallback cbEnd) throws Exception 
	{
		// PlatPay or the platform's own id selects platInstance. Any other id selects the first
		// IPayBase module with that id that implements showPayView. The server's order JSON is
		// what the plugin receives.
		JSONObject jsonOBJ = new JSONObject(json);
		
		String payChannel = jsonOBJ.getString("pluginId");
		
		Log.v("chuizi", "payChannel == "+payChannel);
		IPayBase target = null;
		
		if( payChannel.equals("PlatPay") || platInstance.getPluginId().equals(payChannel) )
		{
			target = platInstance;
			payChannel = platInstance.getPluginId();
		}
		else
		{
			// 找到需要使用的模块
			for( IPluginBase plugin : modules )
			{
				if( plugin instanceof IPayBase )
				{
					// 判断声明的 plugin
					if( payChannel.equals(plugin.getPluginId()) )
					{
						// 验证一下是否存在 showPayView
						if( checkValidate(IPayBase.class,plugin.getClass(),"showPayView",jsonOBJ,cbEnd) )
						{
							target = (IPayBase)plugin;
							break;
						}
					}
				}
			}
		}
		
		if( target == null )
		{
			Log.v("chuizi", "plugin find err");
			cbEnd.invoke(""+payChannel+"]]}");
			return;
		}
		
		// Dispatched by plugin id, so for PlatPay the platform's real id is used.
		callMethod(payChannel,"showPayView",jsonOBJ,cbEnd);
	}
	
	public boolean showPayView(final String pluginId, final JSONObject jsonOrder, final CompleteCallback cbEnd) 
	{
		Log.i(TAG,""+pluginId+"json:"+jsonOrder.toString());
		Log.e("", "");
		// Every payment enters here; the method returns true and reports only through cbEnd.
		GenOrderId_v1(pluginId, jsonOrder, cbEnd);
		return true;
	}

	public boolean isNeedPayWithOrder(String pluginId) 
	{
		// PlatPay maps to the platform plugin's id. The result is unboxed as Boolean, so a null or
		// non-Boolean result throws.
		return (Boolean)callMethod(pluginId.equals("PlatPay")?platInstance.getPluginId():pluginId, "isNeedPayWithOrder");
	}

	public String getPayPlugins() 
	{
		// Comma-joins, in module order, the ids of modules implementing IPayBase, with the
		// platform instance reported as PlatPay, e.g. "PlatPay,WebPay". Returns an empty string
		// when there are none.
		String result = "";
		for( IPluginBase plugin : modules )
		{
			Log.v("chuizi",plugin.getPluginId());
			if( plugin instanceof IPayBase )
			{
				String pluginId = plugin.getPluginId();
				Log.v("chuizi", "add");
				if( plugin == platInstance )
				{
					pluginId = "PlatPay";
				}
				
				if( result.length() != 0 )
				{
					result += "," + pluginId;
				}
				else
				{
					result = pluginId;
				}
			}
		}
		Log.v("chuizi", result);
		return result;
	}
	
	public boolean showExitView(final CompleteCallback cbExit)
	{
		// Closes the session in the event log whether or not an exit view is found.
		if(lastLoginType!=null)
		{
			logEvent("{\"event_type\":\"userid_logout\", \"user_type\":\""+ lastLoginType +"\", \"device_id\":\"" + getDeviceId() + "\"}");
			lastLoginType = null;
		}
		
		for( IPluginBase plugin : modules )
		{
			if( plugin instanceof IPlatBase )
			{
				// 判断声明的 plugin
				Log.v("test","g_showExitView " + plugin.getClass().getName());
				
				// The first IPlatBase module implementing showExitView handles the exit. When none
				// does, the method returns false and cbExit is not called.
				if( checkValidate(IPlatBase.class,plugin.getClass(),"showExitView",cbExit) )
				{
					final IPlatBase target = (IPlatBase)plugin;
					
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							target.showExitView(cbExit);
						}
					});
					
					return true;
				}
			}
		}
		
		return false; 
	}
	
	public boolean submitGameInfo(final String infoType,final String infoValue) 
	{
		// Same pattern as showUserCenter: queued unconditionally, return value from checkValidate.
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				platInstance.submitGameInfo(infoType,infoValue);
			}
			
		});
		return checkValidate(IPlatBase.class,platInstance.getClass(),"submitGameInfo",infoType,infoValue);
	}

	public boolean submitGameProblem(final String info)
	{
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				platInstance.submitGameProblem(info);
			}
			
		});
		return checkValidate(IPlatBase.class,platInstance.getClass(),"submitGameProblem",info);
	}

	public boolean changeAccount() 
	{
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				platInstance.changeAccount();
			}
			
		});
		return checkValidate(IPlatBase.class,platInstance.getClass(),"changeAccount");
	}

	@Override
	public boolean returnToLogin() {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				platInstance.returnToLogin();
			}
			
		});
		return checkValidate(IPlatBase.class,platInstance.getClass(),"returnToLogin");
	}
	
	public void setClipboard(String info)
	{
		ClipboardManager myClipboard;
		myClipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the primary clip with plain text, and does nothing when the clipboard service
		// is unavailable.
		if( myClipboard != null )
		{
			ClipData myClip = ClipData.newPlainText("text", info);
			if (myClip!=null)
			{
				myClipboard.setPrimaryClip(myClip);
			}
		}
	}
	
	public void exitPlat()
	{
		Log.v(TAG, "");
		// Only runs when the platform plugin implements letUserLogout; the logout is dispatched by
		// plugin id on the UI thread.
		if( checkValidate(IPlatBase.class,platInstance.getClass(),"letUserLogout") )
		{
			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					final String pluginId = platInstance.getPluginId();
					callMethod(pluginId,"letUserLogout");
				}
			});
		}
	}
	
	public void shareToWeiXin(final int friendGroup,final String filename,final String url,final String title,final String desc,int callback){
		Log.v(TAG, "");
		Class<IPlatBase> c = IPlatBase.class;
		
		final PlatUtilsForLua.LuaFunctor cbEnd = new PlatUtilsForLua.LuaFunctor(callback);
			// Runs only when checkValidate accepts the method with these arguments; otherwise
			// nothing is shared and the Lua callback is never invoked.
			if( checkValidate(c,platInstance.getClass(),"",friendGroup,filename,url,title,desc,cbEnd) )
			{
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						final String pluginId = platInstance.getPluginId();
						callMethod(pluginId,"",friendGroup,filename,url,title,desc,cbEnd);
					}
				});
			}
	}
	
	public void shareToWeiXin2(final int friendGroup,final String filename,final String url,final String title,final String desc,int callback){
		Log.v(TAG, "");
		Class<IPlatBase> c = IPlatBase.class;
		
		final PlatUtilsForLua.LuaFunctor cbEnd = new PlatUtilsForLua.LuaFunctor(callback);
		final IPlatBase TencentC = (IPlatBase)loadedModules.get("org.cocos2dx.plugins.Tencent");
			// Same as shareToWeiXin, but through the module loaded under the plugin class name,
			// dispatched with its fixed id.
			if( TencentC != null && checkValidate(c,TencentC.getClass(),"",friendGroup,filename,url,title,desc,cbEnd) )
			{
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						final String pluginId = "Tencent";
						callMethod(pluginId,"",friendGroup,filename,url,title,desc,cbEnd);
					}
				});
			}
	}
	
	public void getPlatUserInfo(int callback)
	{
		Log.v(TAG, "");
		PlatUtilsForLua.LuaFunctor getPlatArgs = new PlatUtilsForLua.LuaFunctor(callback);
		// Answers with the platform arguments stored by the last login reply that carried them.
		getPlatArgs.invoke(strPlatArgs);
	}
	
	public void checkPlatShare(int callback)
	{
		Log.v(TAG, "");
		Class<IPlatBase> c = IPlatBase.class;
		PlatUtilsForLua.LuaFunctor cbEnd = new PlatUtilsForLua.LuaFunctor(callback);
		// Probes with placeholder arguments and answers "1" or "0" at once; nothing is shared.
		if( checkValidate(c,platInstance.getClass(),"",0,"filename","url","title","desc",cbEnd))
		{
			cbEnd.invoke("1");
		}
		else
		{
			cbEnd.invoke("0");
		}
	}
	
	public void getClipboard(int callback)
	{
		final PlatUtilsForLua.LuaFunctor cbEnd = new PlatUtilsForLua.LuaFunctor(callback);
		// Reads on the UI thread and answers through the Lua callback: an empty string when the
		// clipboard is empty, and null when the first item has no text.
		runOnUiThread(new Runnable(){
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				// Above Honeycomb the ClipData API is used; older systems fall back to the
				// deprecated text getter.
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
			        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			        ClipData clip = clipboardManager.getPrimaryClip();
			        // 剪贴板为空
			        if (clip == null || clip.getItemCount() == 0) {
			            cbEnd.invoke("");
			            return;
			        }
			        ClipData.Item item = clip.getItemAt(0);
			        String text = item.getText() == null ? null : item.getText().toString();
			        cbEnd.invoke(text);
			    } else {
			        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			        String text = clipboardManager.getText() == null ? null : clipboardManager.getText().toString();
			        cbEnd.invoke(text);
			    }
			}
		});

	}

	private void showToast(String value)
	{
		// Only writes to the log; no toast is shown.
		Log.v(TAG, "\u748b\u51aa\u6564toast\u93bb\u612e\u305a" + value);
	}

}
