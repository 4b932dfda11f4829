/*
 * Starts, stops and checks the banner, init and suspension services through one lazily created
 * manager that keeps a single Intent per service in static fields. The first getter call for a
 * service builds its Intent from the given Context, and later calls return that same object, so
 * extras added by the start methods stay on it and are reused by the stop methods. Starting and
 * stopping the banner also resets four flags in the "isShow" preferences. Each stop is sent only
 * when that service's Intent already exists and isServiceRunning reports at least one of the four
 * named services alive.
 */
package com.soldalin.platform.ad.suspend;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.soldalin.platform.single.item.XLCrossRecommendData;
import com.soldalin.platform.single.item.recommend.CrossRecommendData;

import java.util.Iterator;
import java.util.List;

/**
 * service管理器
 *
 */
public class XLServiceManager {


      private static final String TAG="XLServiceManager";

      /**
       * Created on the first getInstance call and kept for as long as the class stays loaded.
       */
      private static XLServiceManager mServiceManager ;
     
      /**
       * Shared by every caller: each Intent is built once from the Context of the first request,
       * so its target component never changes after that.
       */
      private static Intent mIntentSuspension ;
      private static Intent mIntentInit ;
      private static Intent mIntentBanner ;
      private static Intent mIntentFloat ;

      private ActivityManager activityManager;
     


      private   boolean flag = false;  
 
	  private static final String SERVICE_NAME="com.soldalin.platform.ad.suspend.XLSuspensionService";
	  private static final String SERVICE_INIT_NAME="com.soldalin.platform.ad.suspend.XLInitService";
	  private static final String SERVICE_BANNER_NAME="com.soldalin.platform.ad.suspend.XLBannerService";
	  /**
	   * Fully qualified class names that isServiceRunning compares against each running service;
	   * the float service sits in a different package from the other three.
	   */
	  private static final String SERVICE_FLOAT_NAME="com.soldalin.platform.single.floatwindow.XLFloatService";




	  // 获得 service 管理对象
	  public static XLServiceManager getInstance(){
		  if(mServiceManager == null){
			  mServiceManager = new XLServiceManager();
		  }
		  return mServiceManager ;
	  }
      
      // 获得 xlBanner
      public Intent getIntentBannerInstance(Context context){
    	  if(mIntentBanner == null){
    		  mIntentBanner = new Intent(context, XLBannerService.class);
    	  }
	   	  return mIntentBanner;
      }
      
      
      // 获得 xlBanner
      public Intent getIntentBannerInstance(Context context, CrossRecommendData data, boolean isLandScreen){
    	  if(mIntentBanner == null){
    		  mIntentBanner = new Intent(context, XLBannerService.class);
    	  }
    	  if (data!=null) {
    		  // Extras are written onto the cached Intent, so values from an earlier call stay
    		  // until overwritten, and null data returns the previous payload unchanged.
    		  // XLSuspensionService reads the same "corss_recomend_data" key, so both spellings
    		  // must match.
    		  mIntentBanner.putExtra("corss_recomend_data", data);
    		  mIntentBanner.putExtra("screen_orientation", isLandScreen);
		}
	   	  return mIntentBanner;
      }
      
      // 获得 xlInit
      public Intent getIntentInitInstance(Context context){
    	  if(mIntentInit == null){
    		  mIntentInit = new Intent(context, XLInitService.class);
    	  }
    	   return mIntentInit;
      }   
      
      // 获得 xlSuspension
      public Intent getIntentSuspenstionInstance(Context context){
    	  if(mIntentSuspension == null){
    		  mIntentSuspension = new Intent(context, XLSuspensionService.class);
    	  }
	   	  return mIntentSuspension;
      }
      
      // 获得 xlSuspension
      public Intent getIntentSuspenstionInstance(Context context, XLCrossRecommendData data){
    	  if(mIntentSuspension == null){
    		  mIntentSuspension = new Intent(context, XLSuspensionService.class);
    	  }
    	  if (data!=null) {
    		  mIntentSuspension.putExtra("corss_recomend_data", data);
    	  }
	   	  return mIntentSuspension;
      }
            
	    /** 判断服务是否已经存在 */
	    public  boolean  isServiceRunning(Context context){
	    	int count = 0 ;
	    	activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    	// Integer.MAX_VALUE asks for every running service, so no limit can leave one of the
	    	// four out of the list.
	    	List<ActivityManager.RunningServiceInfo> serviceListInfo  = activityManager.getRunningServices(Integer.MAX_VALUE);
            for (Iterator<ActivityManager.RunningServiceInfo> iterator = serviceListInfo.iterator(); iterator
					.hasNext();) {
				ActivityManager.RunningServiceInfo runningServiceInfo = iterator
						.next();
 
				if (SERVICE_NAME.equals(runningServiceInfo.service.getClassName())) {
					count++;
				}
				if (SERVICE_INIT_NAME.equals(runningServiceInfo.service.getClassName())) {
					count++;
				}
				if (SERVICE_BANNER_NAME.equals(runningServiceInfo.service.getClassName())) {
					count++;
				}
				if (SERVICE_FLOAT_NAME.equals(runningServiceInfo.service.getClassName())) {
					count++;
				}

			}  
            // True as soon as any one of the four runs. For example, if only XLInitService runs,
            // count is 1 and this returns true, so the stop methods below do not check for their
            // own service.
            if (count>=1) {
				return true;
			}
            return false;
	    }
	    
	    public void startBannerService(Context context, CrossRecommendData data , boolean isLandScreen){
	    	if (data!=null) {
    	  
    		SharedPreferences perferences = context.getSharedPreferences("isShow", Context.MODE_PRIVATE);
    		// 重置 banner 显示状态
    		perferences.edit().putBoolean("isBanShowFinish", true).commit();
    		perferences.edit().putBoolean("isBannerViewShow", true).commit();
        	perferences.edit().putBoolean("isView", false).commit();
        	perferences.edit().putBoolean("isInsertView", false).commit();
    		  context.startService(getIntentBannerInstance(context, data, isLandScreen));
			}
	    	 
    	 
	    }
	    
	    public void startInitService(Context context ){
    		  context.startService(getIntentInitInstance(context));
	    }
	    
	    public void startSuspensionService(Context context, XLCrossRecommendData data){
	    	if (data!= null) 
	    		context.startService(getIntentSuspenstionInstance(context, data)); 
	    }
 

	    
	    public void stopBannerService(Context context ){
    		  if (mIntentBanner!=null && isServiceRunning(context)) { 
				 // The cached Intent still carries the last start's extras, which do not matter
				 // here because stopService identifies the service by the Intent's component.
				 context.stopService(getIntentBannerInstance(context));
			}
    		  // 重置 banner 显示状态
        		SharedPreferences perferences = context.getSharedPreferences("isShow", Context.MODE_PRIVATE);
        		// This reset runs even when no stop was sent, and it leaves the same four values
        		// that startBannerService writes.
        		perferences.edit().putBoolean("isBanShowFinish", true).commit();
        		perferences.edit().putBoolean("isBannerViewShow", true).commit();
        		perferences.edit().putBoolean("isView", false).commit();
        		perferences.edit().putBoolean("isInsertView", false).commit();
	    }
	    
	    public void stopInitService(Context context ){
    		  // If nothing has requested the init Intent yet, mIntentInit is null and no stop is
    		  // sent.
    		  if (mIntentInit!=null&&isServiceRunning(context)) 
				 context.stopService(getIntentInitInstance(context));
	    }
	    
	    public void stopSuspensionService(Context context ){
    		  if (mIntentSuspension!=null&&isServiceRunning(context)) { 
				 context.stopService(getIntentSuspenstionInstance(context));
			}
	    }
 


 

}
