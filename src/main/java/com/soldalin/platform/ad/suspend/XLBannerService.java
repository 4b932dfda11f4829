/*
 * Keeps a floating cross-promotion banner in sync with what is on screen. Each start command reads
 * the promotion data and orientation flag from the intent, resets the "isShow" preferences and
 * sets up the banner window, then makes sure one Timer polls every 800 ms. On each tick the task
 * adds the banner only while this app's process is in the foreground, the top task is not a
 * launcher and the "isBannerViewShow" preference is true; otherwise it removes it. The preference
 * works as a latch: once cleared, later ticks keep the banner hidden until a new start sets it
 * back to true. onDestroy tears down the window, task and timer.
 */
package com.soldalin.platform.ad.suspend;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.soldalin.platform.single.item.recommend.CrossRecommendData;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class XLBannerService extends Service{

	private XLBannerWindow xlBannerWindow;
	private static final int REFRESH_TIME_INTERVAL = 800;
	private Timer bannerTimer;
	private BannerCheckTask bannerWindowTask;
	private CrossRecommendData mData;
	private Intent mIntent;
	private boolean isBannerViewShow;
	private boolean isClose;
	private boolean isMLandFlag;
	private ActivityManager activityManager;

	/**
	 * Runs on the Timer's background thread, not the main thread. Example: pressing home makes
	 * isHomeShow true, so the preference is written false and the banner removed; coming back to
	 * the app then finds the preference false, so the banner stays removed.
	 */
	private class BannerCheckTask extends TimerTask{ //判断横幅是否显示

		@Override
		public void run() {        
			// A copy, so that onDestroy clearing the field mid-run does no harm; without data
			// there is no window to keep in sync.
			XLBannerWindow xlBannerWindow = XLBannerService.this.xlBannerWindow;
			if (xlBannerWindow == null) {
				return;
			}
			SharedPreferences sharePre = getSharedPreferences("isShow", Context.MODE_PRIVATE);
			isBannerViewShow = sharePre.getBoolean("isBannerViewShow", true); //true 初始化的时候显示

			if(!isHomeShow() && isAppOnForeground(XLBannerService.this)){
				// Every branch under a false preference removes the view; only the isClose path
				// also writes the preference again.
				if(!isBannerViewShow){
					if(!BannerDisplayCheck.isBannerDisplayAllowed(XLBannerService.this)){
						xlBannerWindow.removeBannerView();
					}else{
						if(!isClose){
							xlBannerWindow.removeBannerView();
						}else{
							sharePre.edit().putBoolean("isBannerViewShow", false).commit();
							xlBannerWindow.removeBannerView();
						}
					}
				}else{
					xlBannerWindow.addBannerView();
				}
			}else{
				sharePre.edit().putBoolean("isBannerViewShow", false).commit();
				xlBannerWindow.removeBannerView();
			}
		}
	}

	/**
	 * Gathers the package names of all activities that answer the HOME intent, so the top task can
	 * be matched against installed launchers.
	 */
	private List<String> getHomeList(){
		List<String> names = new ArrayList<String>(); 
		PackageManager packageManager = this.getPackageManager(); 
		Intent intent = new Intent(Intent.ACTION_MAIN); 
		intent.addCategory(Intent.CATEGORY_HOME); 
		List<ResolveInfo> resolveInfo = packageManager. 
				queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY); 
		for(ResolveInfo ri : resolveInfo){
			names.add(ri.activityInfo.packageName);
		}
		return names;   
	}

	/**
	 * Does nothing when no data came with the intent; xlBannerWindow then stays null and the
	 * polling task skips its checks.
	 */
	private void initBannerWindow(){
		if(mData!=null){
			SharedPreferences sharePre = getSharedPreferences("isShow", Context.MODE_PRIVATE);
			sharePre.edit().putBoolean("isBanShowFinish", true).commit(); //显示完成标识
			sharePre.edit().putBoolean("isBannerViewShow", true).commit(); //显示横幅
			xlBannerWindow = XLBannerWindow.getXLSuspensionBannerWindowInstance(this);
			xlBannerWindow.initBannerWindow(mData,isMLandFlag);
		}
	}

	/**
	 * True only when a running process is named exactly like this package and has foreground
	 * importance; a null process list gives false.
	 */
	private boolean isAppOnForeground(Context context) {
		if(activityManager==null){
			activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		}
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses != null){
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(context.getPackageName())
						&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks the package of the single top running task against the launcher list; any exception,
	 * such as from an empty task list, yields false.
	 */
	private boolean isHomeShow(){
		boolean isShow = false;
		try {
			if(activityManager==null){
				activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			}
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
			isShow = getHomeList().contains(runningTaskInfos.get(0).topActivity.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			isShow = false;
		}
		return isShow;
	}

	/**
	 * Runs on every start. A null intent keeps the earlier data, and the window is set up again,
	 * but the task and timer are created only once, so ticks never double up.
	 */
	public void initService(Context context,Intent intent){
		mIntent = intent;
		if(mIntent!=null){
			mData = (CrossRecommendData) mIntent.getSerializableExtra("corss_recomend_data");
			isMLandFlag = mIntent.getBooleanExtra("screen_orientation", false);
		}
		if(activityManager==null){
			activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		}
		//创建并修改view
		if(context.getApplicationContext()!=null){
			initBannerWindow();
		}	
		if(bannerWindowTask==null){
			bannerWindowTask = new BannerCheckTask();
		}
		if(bannerTimer==null){
			bannerTimer = new Timer();
			// A delay of 0 runs the first check at once, then every REFRESH_TIME_INTERVAL ms at a
			// fixed rate.
			bannerTimer.scheduleAtFixedRate(bannerWindowTask, 0, REFRESH_TIME_INTERVAL);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A tick already running holds its own reference to the window, so clearing the field here
		// does not break it.
		if (xlBannerWindow != null) {
			xlBannerWindow.handlerImageViewRemove();
			xlBannerWindow.removeBannerWindow();
			xlBannerWindow = null;
		}

		if (bannerWindowTask != null) {
			bannerWindowTask.cancel();
			bannerWindowTask = null;
		}
		if (bannerTimer != null) {
			bannerTimer.cancel();
			bannerTimer = null;
		}
		stopForeground(true);
		System.gc();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		initService(this, intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		initService(this, intent);
		// START_STICKY lets the system restart the service, possibly with a null intent, in which
		// case no data is read.
		return START_STICKY;
	}


}
