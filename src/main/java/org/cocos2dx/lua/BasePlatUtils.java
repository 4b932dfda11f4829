/*
 * Abstract platform base that loads plugin modules by class name from the application's manifest
 * metadata, then forwards lifecycle events to them. initAppliction reads the metadata and builds
 * device info with a hashed device id. It then loads at most one SMS payment module, chosen from
 * simFixed or simSupport and the detected sim type, followed by the platform module and the
 * comma-separated plugins, and calls initAppliction on each module in load order. Lifecycle
 * callbacks go to modules in load order, but onPause, onStop and onDestroy walk a reversed copy,
 * so the modules loaded last are torn down first. The modules and loadedModules collections are
 * filled only by getModuleWithFullPackage and are read by callMethod and getModule. The thread
 * helpers compare the current thread id with ids recorded on the first initAppliction call (UI)
 * and the first onCreate call (GL).
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.plugins.CompleteCallback;
import org.cocos2dx.plugins.IPlatBase;
import org.cocos2dx.plugins.IPlatUtils;
import org.cocos2dx.plugins.IPluginBase;
import org.json.JSONObject;

public abstract class BasePlatUtils extends IPlatUtils{
	
	
	// 缓存该应用程序在本机的唯一标识
		private String szUniqueDeviceIdID=null;
		
		protected String sdkServer = null;
		
		/**
		 * Filled from the integer "D2_PlatformID" metadata through String.valueOf, so a missing
		 * key gives "0" (Bundle.getInt's default) rather than null.
		 */
		protected String platformId = null;
		/** http请求 */
		protected HTTPLogic httpLogic = new HTTPLogic();
		
		/** support payment **/
		protected String strPayUrl = "";
		
		protected String strSDKUrl = "";
		
		/** simFixed **/
		private String	simFixed = null;
		/** simSupport **/
		private String	simSupport = null;
		/** platformStr **/
		private String	platformStr = null;

		/**
		 * Makes onCreate run only once, so plugins receive onCreate and the GL thread id is
		 * captured for the first activity only.
		 */
		private boolean onCreateCalled = false;

		/**
		 * Both ids stay 0 until initAppliction and the GL task posted in onCreate record them;
		 * Java thread ids are positive, so earlier checks always post through AppActivity.
		 */
		private long uiThreadId = 0;
		private long glThreadId = 0;
		
		@Override
		public IPluginBase getModule(String className){
			// loadedModules is keyed by full class name, so the plugin package prefix is added
			// here; a module that was never loaded gives null.
			return loadedModules.get("org.cocos2dx.plugins."+className);
		}

		
		/**
		 * Backs setExtendData and getExtendData; putting a duplicate key overwrites the old value,
		 * and an unknown key reads back as null.
		 */
		private java.util.HashMap<String, String> extDataMap = new java.util.HashMap<String, String>();
		
		@Override
		public void setExtendData(String key,String value){
			extDataMap.put(key, value);
		}

		@Override
		public String getExtendData(String key){
			return extDataMap.get(key);
		}

		@Override
		public void initAppliction(Object param) throws Exception {
			// A non-empty module list means initialization has already run, so a repeat call
			// returns without reloading modules or recapturing the UI thread id.
			if (modules.size() != 0) return;
			
			sInstance = this;
			// Whatever thread calls this is treated as the UI thread by runOnUiThread and
			// isUIThread.
			uiThreadId = Thread.currentThread().getId();
			
			// param must be an Application; any other type throws ClassCastException out of this
			// method.
			Application app = (Application)param;

			String plugins = null;
			
			try {
				// GET_META_DATA is needed for metaData to be filled; with no meta-data at all,
				// metaData is null and the getString calls throw, which is rethrown below.
				ApplicationInfo ai = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
				plugins 				= ai.metaData.getString("d2eam_plugins");
				platformStr 		= ai.metaData.getString("d2eam_platformStr");
				simSupport 		= ai.metaData.getString("d2eam_simSupport");
				simFixed 		= ai.metaData.getString("d2eam_simFixed");
				szAppKey 		= ai.metaData.getString("AppKey");
				sdkServer 		= ai.metaData.getString("sdkserver");
				pkName = app.getPackageName();	
				versionName =app.getPackageManager().getPackageInfo(pkName, 0).versionName;
				platformId =String.valueOf(ai.metaData.getInt("D2_PlatformID"));

				strSDKUrl = sdkServer;
			} catch (Exception e) {
				e.printStackTrace();
				// A failed package or metadata lookup stops initialization before any module
				// loads.
				throw e;
			}
			// 获取设备信息
			prepareDeviceInfo(app);
			
			// 通过手机自身信息获取sim类型
			simType = getSimType(app);
			
			Log.v("PlatUtils", "load application config completed and simType is "+simType );
			Log.v("PlatUtils", "platformStr = "+(platformStr!=null?platformStr:"null"));
			Log.v("PlatUtils", "simSupport = "+(simSupport!=null?simSupport:"null"));
			Log.v("PlatUtils", "simFixed = "+(simFixed!=null?simFixed:"null"));
			Log.v("PlatUtils", "plugins = "+(plugins!=null?plugins:"null"));
			Log.v("PlatUtils", "sdkserver = "+(sdkServer!=null?sdkServer:"null"));
			Log.v("PlatUtils", "platformId = "+(platformId!=null?platformId:"null"));
			
			// SMS payment loading is skipped when neither key is set; when both are set, simFixed
			// wins over simSupport.
			if (simSupport != null || simFixed != null) {
				boolean supporMobile = false;
				boolean supportUnicom = false;
				boolean supportTelecome = false;
				
				// Starts from the detected type. For example, simType 1 with simSupport
				// "Mobile,Unicom" selects case 1 and loads the Unicom module, while simType -1
				// matches no case and loads nothing.
				int paymentPlatformType = simType; // 默认取决于sim类型
				
				if(simFixed != null)
				{
					Log.v("PlatUtils", "force change sms pay to "+simFixed);
					// An unrecognized simFixed value leaves every flag false, so no payment module
					// is loaded.
					if(simFixed.equals("Mobile"))
					{
						supporMobile = true;
						paymentPlatformType = 0;
					}
					else if(simFixed.equals("Unicom"))	
					{
						supportUnicom = true;
						paymentPlatformType = 1;
					}
					else if(simFixed.equals("Telecom"))
					{
						supportTelecome = true;
						paymentPlatformType = 2;
					}
				}
				else{
					// Entries are compared exactly, so "Mobile, Unicom" leaves " Unicom" unmatched
					// because of the space.
					String[] simStr = simSupport.split(",");
					for(String str:simStr)
					{
						if(str.equals("Mobile"))
							supporMobile = true;
						else if(str.equals("Unicom"))
							supportUnicom = true;
						else if(str.equals("Telecom"))
							supportTelecome = true;
					}
				}
				
				String strUsePayPlatform = null;
				// 根据指定加载相应计费
				switch(paymentPlatformType)
				{
				// A module loads only if the type matches and its flag is set; for example,
				// simType 0 with simSupport "Unicom" loads nothing.
				case 0:	
					if (supporMobile) strUsePayPlatform = "org.cocos2dx.plugins.Mobile";
					break;
				case 1:	
					if (supportUnicom) strUsePayPlatform = "org.cocos2dx.plugins.Unicom";
					break;
				case 2:	
					if (supportTelecome) strUsePayPlatform = "org.cocos2dx.plugins.Telecom"; 
					break;
				}
				
				if (strUsePayPlatform != null) {
					// The return value is not kept because the module stays reachable through
					// modules and loadedModules; a load failure propagates out of initAppliction.
					getModuleWithFullPackage(app, strUsePayPlatform);
				}
				
				
			} else {
				Log.v("PlatUtils", "ignore sms pay");
			}
			

			// 平台
			if (platformStr != null) {
				// The platform module is also added to modules, so it receives every lifecycle
				// call; the cast throws if the loaded class is not an IPlatBase.
				platInstance = (IPlatBase)getModuleWithFullPackage(app, "org.cocos2dx.plugins." + platformStr);
			}
			
			// 加载插件模块
			if (plugins != null) {
				// A name that is already loaded, such as one that is also the platform, comes back
				// from the cache and is not added twice.
				String[] pluginNames = plugins.split(",");
				for (String m: pluginNames) {
					getModuleWithFullPackage(app,"org.cocos2dx.plugins." + m);
				}
			}

			// Runs after all loading, so init order is the load order: payment module, then
			// platform, then the listed plugins.
			for (IPluginBase obj: modules) {
				obj.initAppliction(app);
			}
		}

		@Override
		public void logEvent(String json) {
			try {
				// Malformed JSON throws here and is only printed, so no module sees the event.
				JSONObject event = new JSONObject(json);
				
				IPluginBase.CallMethod cm = IPluginBase.prepareCallMethod("onLogEvent",event);
			
				for (IPluginBase obj: modules) {
					cm.callWithIgnoreNoSuchMethodException(obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		

		@Override
		public void onConfigurationChanged(Configuration newConfig){
			for (IPluginBase obj: modules) {
				obj.onConfigurationChanged(newConfig);
			}
		}

		@Override
		public void onCreate(Activity activity) {
			
			if (onCreateCalled == false) {
				onCreateCalled = true;
			} else {
				return;
			}
				
			for (IPluginBase obj: modules) {
				obj.onCreate(activity);
			}
			
			// glThreadId is still 0 at this point, so the task is queued through AppActivity and
			// records the GL thread's id when it runs.
			runOnGLThread(new Runnable(){
				@Override
				public void run() {
					glThreadId = Thread.currentThread().getId();
				}
			});
		}
		@Override
		public void onStart(Activity activity) {
			for (IPluginBase obj: modules) {
				obj.onStart(activity);
			}
		}
		@Override
		public void onRestart(Activity activity) {
			for (IPluginBase obj: modules) {
				obj.onRestart(activity);
			}
		}
		@Override
		public void onResume(Activity activity) {
			for (IPluginBase obj: modules) {
				obj.onResume(activity);
			}
		}
		@Override
		public void onStop(Activity activity) {
			// Reversing a clone tears modules down in the opposite order of creation without
			// changing the shared modules list.
			ArrayList<IPluginBase>	tmp = (ArrayList<IPluginBase>)modules.clone();
			Collections.reverse(tmp);
			for (IPluginBase obj: tmp) {
				obj.onStop(activity);
			}
		}
		@Override
		public void onPause(Activity activity) {
			// Same reversed order as onStop.
			ArrayList<IPluginBase>	tmp = (ArrayList<IPluginBase>)modules.clone();
			Collections.reverse(tmp);
			for (IPluginBase obj: tmp) {
				obj.onPause(activity);
			}
		}
		@Override
		public void onDestroy(Activity activity) {
			// Same reversed order as onStop.
			ArrayList<IPluginBase>	tmp = (ArrayList<IPluginBase>)modules.clone();
			Collections.reverse(tmp);
			for (IPluginBase obj: tmp) {
				obj.onDestroy(activity);
			}
		}

		@Override
		public void onNewIntent(Activity activity, Intent intent) {
			for (IPluginBase obj: modules) {
				obj.onNewIntent(activity, intent);
			}
		}

		@Override
		public void onActivityResult(Activity activity, int requestCode,int resultCode, Intent data) {
			for (IPluginBase obj: modules) {
				obj.onActivityResult(activity, requestCode, resultCode, data);
			}
		}

		@Override
		public Object callMethod(String pluginId, String methodName, Object... args) {
			try {
				// Only the first module whose getPluginId equals pluginId is called; a null
				// pluginId, an unknown id or an exception from the plugin is printed and null is
				// returned.
				for (IPluginBase obj: modules) {
					String id = obj.getPluginId();
					Log.v("BasePlatUtils", "check plugin "+pluginId+" and "+id);
					if (pluginId.equals(id)) {
						return obj.callMethod(methodName, args);
					}
				}
				// Thrown only to reach the shared catch, which logs it and falls through to return
				// null.
				throw new Exception(String.format("plugin \"%s\" not found", pluginId));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public String getPlatformId(){
			Log.v("BasePlatUtils", "\u748b\u51aa\u6564 getPlatformId= "+platformId);
			// The platform module's own id takes precedence; the metadata value is used when there
			// is no platform module or when it returns null.
			if (platInstance != null) {
				String platId = platInstance.getPlatformId();
				if (platId != null) {
					Log.v("BasePlatUtils", "getPlatformId \u6769\u65bf\u6d16\u934a\ufffd= "+platId);
					return platId;
				}
			}
			return platformId;
		}

		@Override
		public IPluginBase getPlatInstance(){
			return platInstance;
		}

		@Override
		public Activity getContext() {
			return (Activity)AppActivity.getContext();
		}
		
		@Override
		public View getContentView(){
			return AppActivity.getContentView();
		}

		@Override
		public void runOnGLThread(Runnable run) {
			// Runs inline when already on the GL thread; otherwise the task is queued through
			// AppActivity, which requires the context to be an AppActivity.
			if (Thread.currentThread().getId() == glThreadId) {
				run.run();
			} else {
				((AppActivity)getContext()).runOnGLThread(run);
			}
		}

		@Override
		public void runOnUiThread(Runnable run) {
			// Runs inline on the recorded UI thread; otherwise the task is posted through the
			// activity.
			if (Thread.currentThread().getId() == uiThreadId) {
				run.run();
			} else {
				((AppActivity)getContext()).runOnUiThread(run);
			}
		}
		
        /**
         * Returns the version name of the installed package, or an empty string on failure.
         */
        public String getVersionCode(){

            String version = "";
            try { 
                // Unlike the versionName field, this queries the package manager at call time
                // through the current activity.
                PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                version = info.versionName; 
            } catch (Exception e) { 
                e.printStackTrace(); 
            }
            return version;

        }
		
        public  void startOtherApp(String packageName,String className) 

        { 

            // Launches an explicit component; if the package or class is absent, startActivity
            // throws ActivityNotFoundException and nothing here catches it.
            Intent intent = new Intent(Intent.ACTION_MAIN); 

            intent.addCategory(Intent.CATEGORY_LAUNCHER); 

             ComponentName cn = new ComponentName(packageName, className); 

             intent.setComponent(cn); 

            getContext().startActivity(intent); 

        }
        
        public boolean isPackageExists(String targetPackage)

        {

                Context context=getContext();

                PackageManager pm = context.getPackageManager();

                // Scans every installed package and compares names without regard to case; an
                // empty list returns false.
                List<PackageInfo> pinfo = pm.getInstalledPackages(0);

                for (int i = 0; i < pinfo.size(); i++)

                {

                    if (pinfo.get(i).packageName.equalsIgnoreCase(targetPackage))
                    {
                        return true;
                    }

                }
                return false;
        }

		/**
		 * -1 means undetermined; 0, 1 and 2 are the same codes that simFixed "Mobile", "Unicom"
		 * and "Telecom" map to in initAppliction.
		 */
		protected int simType = -1;
		protected String phoneNum = null;
		protected String pkName = null;
		protected String versionName = null;
		
		/**
		 * ctx is ignored and the value computed in prepareDeviceInfo is returned, so
		 * initAppliction assigning simType from this call leaves it unchanged.
		 */
		public int getSimType(Context ctx){
			return simType;
		}
		
		/**
		 * ctx is ignored; the value is whatever getLine1Number gave, or "null" if that call threw.
		 */
		public String getPhoneNum(Context ctx){
			return phoneNum;
		}
		
		@Override
		public String getDeviceId(){
			return szUniqueDeviceIdID;
		}
		
		public String getLocalMacAddress(){
			return szWLANMAC;
		}

		
		/** AppKey **/
		protected String szAppKey = "";
		
		protected String strPlatArgs = "";
		
		/** Imei **/
		protected String	szImei = "";
		
		/**
		 * A 15-character string: "35" followed by one digit for each of 13 Build fields, built in
		 * prepareDeviceInfo and cached in preferences.
		 */
		protected String	szDevIDShort = "";	
		
		/** ANDROID_ID **/
		protected String	szAndroidID  = "";
		
		/** Wif MAC **/
		protected String	szWLANMAC  = "";
		
		/** 蓝牙MAC **/
		protected String	szBTMAC  = "";
		
		/**
		 * 描述：使用 旧的产生策略获得设备ID
		 */
		@Override
		public String getOldDeviceAccount() {
			// Tries the telephony device id first, then the Wi-Fi MAC without colons, then the
			// hashed unique id; each fallback is used only when the previous result is null or
			// empty.
			String uid = null;

			try {
				TelephonyManager tm = (TelephonyManager) getContext().getSystemService(
						Context.TELEPHONY_SERVICE);
				uid = tm.getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (uid == null || uid.equals("")) {
				try {
					WifiManager wifi = (WifiManager) getContext().getSystemService(
							Context.WIFI_SERVICE);
					WifiInfo info = wifi.getConnectionInfo();
					// For example, "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; a null MAC throws,
					// the exception is caught, and the next fallback applies.
					uid = info.getMacAddress().replaceAll(":", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (uid == null || uid.equals("")) {
				uid = szUniqueDeviceIdID;
			}
			return uid;
		}

		public String getManufacturer() {
			return android.os.Build.MANUFACTURER;
		}
		
		public String getExternalStorageDirectory(){
			 return Environment.getExternalStorageDirectory().toString();
		}
		
		public void installApk(final String fileOnExtendStorage){
			// The install view is started on the UI thread; a missing file does nothing.
			runOnUiThread(new Runnable(){

				 @Override
				 public void run() {
	                File file = new File(fileOnExtendStorage); 
	                if(file.exists()){ 
	                    Intent intent = new Intent(); 
	                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	                    intent.setAction(intent.ACTION_VIEW); 
	                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive"); 
	                    getContext().startActivity(intent);                     
	                }
	            }
			});
        }

		/**
		 * Returns false when neither class has a public method with this name for the argument
		 * types, or when both resolve to the same declaration because callCls only inherits it.
		 * Otherwise it returns true, for example when callCls overrides the method.
		 */
		protected boolean checkValidate(Class<? extends IPluginBase> callCls, Class<? extends IPluginBase> magicCls, String name, Object ... args) {
			try {
				// getMethod matches exact parameter types, so only Integer, Float and Boolean are
				// mapped to primitives; args (5, "x") look up (int, String). A null argument
				// throws at getClass, and the method then returns false.
				Class<?>[] types = new Class<?>[args.length];
				Log.v("BasePlatUtils", "checkValidate with args count = " + args.length);
				for (int i = 0; i < args.length; i++ ){
					Log.v("BasePlatUtils", "checkValidate with args " + i + " value" + args[i]);
					Log.v("BasePlatUtils", "checkValidate with args " + i + " type" + args[i].getClass());
					types[i] = args[i].getClass();
					if (types[i].equals(Integer.class)) {
					 	types[i] = Integer.TYPE;
					} else if (types[i].equals(Float.class)) {
						types[i] = Float.TYPE;
					} else if (types[i].equals(Boolean.class)) {
						types[i] = Boolean.TYPE;
					} else if(CompleteCallback.class.isAssignableFrom(types[i])){
						types[i] = CompleteCallback.class;
					}
					Log.v("BasePlatUtils", "type[" + i + "] = " + types[i].toString());
				}
				Method callClsMethod = null, magicClsMethod = null;
				try {
					callClsMethod = callCls.getMethod(name, types);
				} catch (NoSuchMethodException e) {
					// method not declared; leave null
				}
				try {
					magicClsMethod = magicCls.getMethod(name, types);
				} catch (NoSuchMethodException e) {
					// method not declared; leave null
				}
				if (callClsMethod == null && magicClsMethod == null) {
					return false;
				} else 	if (callClsMethod == null && magicClsMethod != null){
					return true;
				}
				
				Log.v("BasePlatUtils", "check method [" + name + "] = " + callClsMethod.toString() + " | " + magicClsMethod);
				
				// Method.equals compares declaring class, name and parameters, so a method
				// inherited without override gives equal objects and a false result.
				if (!callClsMethod.equals(magicClsMethod)) return true;
				

			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}


		/**
		 * loadedModules maps a full class name to its instance for reuse and lookup; modules keeps
		 * load order, which the lifecycle forwarding relies on.
		 */
		protected HashMap<String, IPluginBase> loadedModules = new HashMap<String, IPluginBase>();
		protected ArrayList<IPluginBase> modules = new ArrayList<IPluginBase>();
		protected IPlatBase platInstance = null;
		private static final String TAG = "BasePlatUtils";
		
		protected boolean isGLThread() {
			return Thread.currentThread().getId() == glThreadId;
		}

		/**
		 * getModuleWithFullPackage:(使用全包名的方式加载). <br/> 
		 *  
		 * @param app
		 * @param clsName
		 * @return
		 * @throws Exception  
		 */
		protected IPluginBase getModuleWithFullPackage(Application app, String clsName) throws Exception {
			// Cached per full class name, so repeating a name returns the same instance and does
			// not add it to modules again.
			if (!loadedModules.containsKey(clsName)) {
				IPluginBase instance = null;
				try {
					instance = null;
					Log.v("PlatUtils", "load plugin class with " + clsName );
					// Each plugin class needs a nested class named ClassLoader with a no-arg
					// constructor; that loader creates the module and receives the Application
					// when it implements IClassLoaderEx.
					Class<?> loader = Class.forName(clsName + "$ClassLoader");
					Object classLoader = loader.newInstance();
					if (classLoader instanceof IPluginBase.IClassLoader) {
						instance = ((IPluginBase.IClassLoader)classLoader).newInstance();
					} else if (classLoader instanceof IPluginBase.IClassLoaderEx) {
						instance = ((IPluginBase.IClassLoaderEx)classLoader).newInstance(app);
					}
					modules.add(instance);
				} catch (Exception e) {
					Log.e("PayUtils", e.toString());
					// The failure is logged and rethrown, and nothing is cached, so a later call
					// tries the load again.
					throw e;
				}
				loadedModules.put(clsName, instance);
			}
			return loadedModules.get(clsName);
		}

		protected boolean isUIThread() {
			return Thread.currentThread().getId() == uiThreadId;
		}
		
		private void prepareDeviceInfo(Context ctx)
		{	
			try {
				// Values saved by an earlier run are read first; if szDevIDShort is present, the
				// collection below is skipped and the stored fields are reused, which keeps the
				// hashed id the same across launches.
				SharedPreferences _sharedPreferences = ctx.getSharedPreferences("d2eam_sdk", Activity.MODE_PRIVATE);
				szAndroidID = _sharedPreferences.getString("szAndroidID", "");
				szImei = _sharedPreferences.getString("szImei", "");
				szBTMAC = _sharedPreferences.getString("szBTMAC", "");
				szWLANMAC = _sharedPreferences.getString("szWLANMAC", "");
				szDevIDShort = _sharedPreferences.getString("szDevIDShort", "");
				
				Log.v("BasePlatUtils", "loaded szDevIDShort " + szDevIDShort);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(szDevIDShort == null || szDevIDShort.equals(""))
			{
				// 获取短id
				try {
					// Concatenation runs left to right from "35", so each term appends one digit
					// rather than adding to a sum; a BOARD of length 12, for example, contributes
					// "2".
					szDevIDShort = "35" + 
						    Build.BOARD.length() % 10 + 
						    Build.BRAND.length() % 10 + 
						    Build.CPU_ABI.length() % 10 + 
						    Build.DEVICE.length() % 10 + 
						    Build.DISPLAY.length() % 10 + 
						    Build.HOST.length() % 10 + 
						    Build.ID.length() % 10 + 
						    Build.MANUFACTURER.length() % 10 + 
						    Build.MODEL.length() % 10 + 
						    Build.PRODUCT.length() % 10 + 
						    Build.TAGS.length() % 10 + 
						    Build.TYPE.length() % 10 + 
						    Build.USER.length() % 10 ; //13 位
				} catch (Exception e) {
					e.printStackTrace();
				}
						 	
				// 取得Imei
				try {
					TelephonyManager TelephonyMgr = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
					if (TelephonyMgr != null) {
						szImei = TelephonyMgr.getDeviceId();
						// A null result is stored as the text "null", which then becomes part of
						// the hash input.
						if (szImei == null) szImei = "null";
					}
				} catch (Exception e) {
					szImei = "null";
					e.printStackTrace();
				}
				
				// Android ID
				try {	
					szAndroidID = Settings.Secure.getString(ctx.getContentResolver(),
							Settings.Secure.ANDROID_ID);
					if (szAndroidID == null) szAndroidID = "null";
				} catch (Exception e) {
					szAndroidID = "null";
					e.printStackTrace();
				}
				
				// Wif MAC
				try {
					WifiManager wm = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
					if (wm != null) {
						szWLANMAC = wm.getConnectionInfo().getMacAddress();
						if (szWLANMAC == null) szWLANMAC = "null";
					}
				} catch (Exception e) {
					szWLANMAC  = "null";
					e.printStackTrace();
				}
				
				// 蓝牙MAC 
				try {
					BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					if (m_BluetoothAdapter != null) {
						szBTMAC = m_BluetoothAdapter.getAddress();
						if (szBTMAC == null) szBTMAC = "null";
					}
				} catch (Exception e) {
					szBTMAC = "null";
					e.printStackTrace();
				}
				
				// The fields are saved together only on this first collection, so later launches
				// load these exact values.
				try {
					SharedPreferences _sharedPreferences = ctx.getSharedPreferences("d2eam_sdk", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor =_sharedPreferences.edit();
					editor.putString("szAndroidID", szAndroidID);
					editor.putString("szImei", szImei);
					editor.putString("szBTMAC", szBTMAC);
					editor.putString("szWLANMAC", szWLANMAC);
					editor.putString("szDevIDShort", szDevIDShort);
					editor.commit();	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// 生成一个相对唯一的ID
			try {
				// The five fields are joined in a fixed order, so changing the order changes every
				// device's id.
				String m_szLongID =  szAndroidID+ szImei+ szBTMAC+ szWLANMAC+ szDevIDShort;
				MessageDigest m = null;
				try {
					m = MessageDigest.getInstance("MD5");
				} catch (NoSuchAlgorithmException e) {					
					e.printStackTrace();
				}
				
				m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
				byte p_md5Data[] = m.digest();
				String m_szUniqueID = new String();
				// Each byte becomes two hex digits, with a leading "0" for values up to 0xF; byte
				// 0x0A gives "0a", so the 16 MD5 bytes yield 32 characters before uppercasing.
				for(int i=0;i<p_md5Data.length;i++)
				{
					int b = (0xFF & p_md5Data[i]);
					if(b<=0xF)
						m_szUniqueID+="0";
					m_szUniqueID+=Integer.toHexString(b);  	 
				}
				szUniqueDeviceIdID= m_szUniqueID.toUpperCase();
			} catch (Exception e) {
				// If MD5 is unavailable, m stays null, update throws, and the id becomes "null".
				szUniqueDeviceIdID = "null";
				e.printStackTrace();
			}
			
			try {
				TelephonyManager telManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);  
				phoneNum = telManager.getLine1Number();
			} catch (Exception e) {
				phoneNum = "null";
				e.printStackTrace();
			}
			
			try {
				// 检查用户使用的运营商
				TelephonyManager telManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
				// getSimOperator returns the MCC+MNC code, which is matched against fixed lists
				// for types 0, 1 and 2; an empty or unlisted code leaves simType at -1.
				String operator = telManager.getSimOperator();
				if (operator != null && !operator.isEmpty() )
				{
					if (operator.equals("46020") || operator.equals("46000") || operator.equals("46002") || operator.equals("46007") ){
						simType =  0;
					} else if (operator.equals("46001") || operator.equals("46006") || operator.equals("46010") ){
						simType =  1;
					} else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011") ){
						simType =  2;
					} 
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// A fallback used only when the operator code gave no match; it looks at the first
			// three digits of an 11-character phone number.
			if(simType == -1)
			{
				String strPhoneNum = phoneNum;
				if(strPhoneNum != null && strPhoneNum.trim().length() == 11)
				{
					String strPreNum = strPhoneNum.substring(0, 3);
					// binarySearch needs ascending arrays, and these are sorted; for example, 188
					// is found at index 17 of simMobile, giving simType 0.
					int simMobile[]	 ={134,135,136,137,138,139,147,150,151,152,157,158,159,182,183,184,187,188};
					int simUnicom[]	 ={130,131,132,145,155,156,185,186};
					int simTelecom[] ={133,153,180,181,189};
					
					int phoneNumHeader = Integer.parseInt(strPreNum);
					// binarySearch returns a non-negative index only when the value is found
					if(Arrays.binarySearch(simMobile, phoneNumHeader) >= 0)
					{
						simType = 0;
					}
					else if(Arrays.binarySearch(simUnicom, phoneNumHeader) >= 0)
					{
						simType = 1;
					}
					else if(Arrays.binarySearch(simTelecom, phoneNumHeader) >= 0)
					{
						simType = 2;
					}
				}
			}
		}
}
