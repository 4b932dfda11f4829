/*
 * Keeps a floating suspension window in step with whether the host app is in front, polling every
 * 800 ms on a Timer thread. Each start command hands its Intent to initService, which reads the
 * recommend data from the "corss_recomend_data" extra, builds the window once data exists, and
 * schedules the single SuspensionTask the first time. A tick refreshes the window only when the
 * launcher is not the top task, this app's process has foreground importance and
 * BannerDisplayCheck allows it; otherwise the window is hidden. onDestroy destroys the window,
 * cancels the task and timer, and clears each field.
 */
package com.soldalin.platform.ad.suspend;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.soldalin.platform.single.item.XLCrossRecommendData;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class XLSuspensionService extends Service {
	
	private ActivityManager activityManager;
	
	/**
	 * 刷新间隔（毫秒）
	 */
	private static final int REFRESH_TIME_INTERVAL = 800;
	
	/**
	 * 判断程序是否已经退出
	 */
	private boolean isAppStop = false ;
	
	/**
	 * 浮动窗口
	 */
	private SuspensionWindow suspensionWindow ;
	private SuspensionTask suspensionTask;
	/**
	 * Created once; its background thread runs SuspensionTask, so run() executes off the main
	 * thread.
	 */
	private Timer suspensionTimer = null;
	/**
	 * Set from each start Intent, but it reaches the window only when the window is first built,
	 * so data from later starts is not passed to an existing window.
	 */
	private XLCrossRecommendData mData;
	private Intent mIntent;
	
	/*
	 * 二级页面标识
	 */
	private static final String MO9_COMPONENT_NAME = "com.mokredit.payment.MktPayment";
	private static final String BANK_COMPONENT_NAME = "com.unionpay.uppay";
    private static final String PAYMNET_CENTER_NAME = "com.duoku.platform.ui.XLPaymentCenterActivity";
	
	private static final String TAG = "XLSuspensionService";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	} 
	 
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * 初始化窗体
	 */
	private void initSuspensionWindow(){
		if (mData!=null) {
			suspensionWindow = SuspensionWindow.create(this);
			suspensionWindow.setData(mData);
		}
	}

	
	/**
	 * 判断程序是否是否活动
	 * @param context
	 * @return
	 */
	private boolean isAppOnForeground(Context context) {
		// Cached on first use and shared with isHomeShow and initService.
		if (activityManager==null) {
			activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		}
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null) {
			return false; 
		}
		// Matches a process whose name equals the package name, so only the app's main process
		// counts.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) { 
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(context.getPackageName())
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
				return true;
			}
		}
		return false;
	}
	
	private List<String> getHomeList() {
		  List<String> home = new ArrayList<String>();
		  PackageManager packagerManager =getPackageManager();
		  Intent intent = new Intent(Intent.ACTION_MAIN);
		  intent.addCategory(Intent.CATEGORY_HOME);
		  // Collects the package of every activity answering the HOME intent, which can be more
		  // than one launcher.
		  List<ResolveInfo> info = packagerManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
		  for(ResolveInfo resolveInfo: info) {
		   home.add(resolveInfo.activityInfo.packageName);
		  }
		  return home;
	}

	/**
	 * 判断当前是否在Home显示中...
	 * @return
	 */
	private boolean isHomeShow(){
		try {
			if (activityManager==null) {
				activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			}
			 //Home页面
		     List<ActivityManager.RunningTaskInfo> task = activityManager.getRunningTasks(1); 
		     // Looks only at the most recent task; an empty list, a missing top activity or any
		     // other exception ends in the catch and returns false.
		     ActivityManager.RunningTaskInfo taskinfo=task.get(0);
		     return getHomeList().contains(taskinfo.topActivity.getPackageName());
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 判断当前栈顶activity的类名是否包含className
	 * @param className
	 * @return
	 */
	private boolean isTopActivity(String  className){
		String cmpName = null ; 
		try {
			
			ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE); 
			List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1); 
			if(taskInfo != null){  
				 ActivityManager.RunningTaskInfo  tasks = taskInfo.get(0);
				 cmpName = tasks.topActivity.getClassName();      
			} 
			
			if(cmpName==null)
				return false ;
			 
			// A substring test, so a package-like value such as BANK_COMPONENT_NAME matches any
			// activity class whose name contains it.
			return cmpName
						.contains(className) ;
		} catch (Exception e) {
		}
		
		return false ;
	}
	
	
	/**
	 * 重新启动 Application
	 * @param context
	 */
	private void reStartApplication(Context context) {
		Intent intent = this.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance of the launch
		// activity; the service then stops itself.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
		stopSelf();
	}
	
	/**
	 * 重新启动service
	 */
	private void reStartService() {
		// Starts a new instance only when none of the four services checked by XLServiceManager is
		// running; the new Intent has no extras.
		if(!(XLServiceManager.getInstance().isServiceRunning(this))){
		}else{
			return ;
		}
		 
		Intent intent = new Intent();
		intent.setClass(this, XLSuspensionService.class);
		this.startService(intent);
		
	}
	
	/**
	 * 初始化服务
	 * @param context
	 * @param intent
	 */
	public void initService(Context context, Intent intent){
		
		mIntent = intent;
		if (mIntent != null) {
			// A start Intent without the extra sets mData to null, while a null Intent keeps the
			// earlier value.
			mData = (XLCrossRecommendData) mIntent.getSerializableExtra("corss_recomend_data");
		}
		
		if (activityManager==null) {
			activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		}
		
		// Skipped once a window exists, and it builds nothing while mData is null, so a start that
		// carries data is needed before anything is shown.
		if(suspensionWindow == null && context.getApplicationContext()!=null)
			initSuspensionWindow();
		
		if(suspensionTask == null)
			suspensionTask = new SuspensionTask();
		
		// Guarded so repeated starts never schedule a second task; the first tick runs immediately
		// with a delay of 0.
		if(suspensionTimer == null){ 
			suspensionTimer = new Timer();
			suspensionTimer.scheduleAtFixedRate(suspensionTask,0,REFRESH_TIME_INTERVAL);
		}
		
	}
	
	private class SuspensionTask extends TimerTask{
 
		public SuspensionTask(){
			// Each new task clears the stop flag that onDestroy sets.
			isAppStop = false ;
		}
		
		@Override
		public void run() {
			// A copy, so that onDestroy clearing the field mid-tick does no harm.
			SuspensionWindow suspensionWindow = XLSuspensionService.this.suspensionWindow;
			
			// The home check runs first; when the launcher is on top, the process check is skipped
			// and the window is hidden.
			if(!isHomeShow() && isAppOnForeground(XLSuspensionService.this)){ 
 				
    			if (!BannerDisplayCheck.isBannerDisplayAllowed(XLSuspensionService.this)) {
    				if (suspensionWindow != null) {
    					suspensionWindow.hide();
    				}
				}
    			else
    			{
    				if (suspensionWindow != null) {
    					suspensionWindow.refresh();
    				}
    			}
			}
			else 
			{
				if (suspensionWindow != null) {
					suspensionWindow.hide();
				} 
			}
		}
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isAppStop = true ;

		// The window is destroyed before the task is cancelled; a tick already running keeps
		// working on its own copy of the reference.
		if(suspensionWindow != null){
			suspensionWindow.destroy();
			suspensionWindow = null ;
		}
		if(suspensionTask != null){
			suspensionTask.cancel();
			suspensionTask = null ;
		} 
		if(suspensionTimer != null){
			suspensionTimer.cancel();
			suspensionTimer = null;
		}
        // 释放前台服务
		stopForeground(true);
		System.gc();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		initService(this, intent);
		// START_STICKY asks the system to recreate the service after it is killed, in which case
		// the Intent may be null.
		return START_STICKY;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		initService(this,intent);
	}
}
