/*
 * Bound download service that keeps one DownloadTask per task key and starts or pauses each by
 * network state. Clients bind to get a DownloadServiceBinder built around this service.
 * addDownloadImpl attaches a listener to an existing task or creates one, then starts it if the
 * network allows. ConnectionChangeReceiver re-checks every task on each connectivity change, and
 * onDestroy pauses, releases and forgets them all. Each new DownloadTask is also given the map
 * itself.
 */
package com.soldalin.platform.gameplus.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;

import com.soldalin.platform.gameplus.download.DownloadTask;
import com.soldalin.platform.gameplus.download.GPDownloadItemInput;
import com.soldalin.platform.gameplus.mode.AidlListener;
import com.soldalin.platform.gameplus.util.LogUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class GPDownloadService extends Service{

	public static final String SERVICE_ACTION = "com.soldalin.platform.gameplus.service";
    private static final String TAG = "tim";
    /**
     * Keyed by taskKey; a TreeMap iterates keys in sorted order and throws NullPointerException on
     * a null key.
     */
    private final TreeMap<String, DownloadTask> maps = new TreeMap<String, DownloadTask>();
    Handler handler = new Handler();
    private ConnectionChangeReceiver connectionChangeReceiver;
    
	/**
	 * Created once with the service, so every client that binds gets this same binder.
	 */
	private final IDownloadService.DownloadServiceStub mBinder = new DownloadServiceBinder(this);
	
	public GPDownloadService(){
	}
	/**
	 * 请在单个添加下载任务时使用
	 * @param item
	 * @param listener
	 */
	void addDownloadImpl(GPDownloadItemInput item, AidlListener listener){	
	
		// If the taskKey is already queued, only the listener is added to the existing task, and
		// the new item's other fields are not applied.
		if (maps.containsKey(item.getTaskKey())){
			maps.get(item.getTaskKey()).addListener(listener);
			LogUtil.e("tim", "exist in queue:" + item.getSavePath());
		}else {
			LogUtil.e("tim", "add to queue:" + item.getSavePath());
			 DownloadTask task = new DownloadTask(maps, item ,getApplicationContext());
			 task.addListener(listener);
	         maps.put(item.getTaskKey(),task);
		}
		// Starts when Wi-Fi is connected, or when mobile data is connected and the task allows
		// mobile. With Wi-Fi off, mobile on and isMobileAllowed false, the task stays in the map
		// unstarted until the receiver sees a change that allows it.
		if (isWifi() || (isGprs() && maps.get(item.getTaskKey()).isMobileAllowed()))
            maps.get(item.getTaskKey()).start();
	
	}
	
	/**
	 * 请在批量添加下载任务时使用
	 * @param items
	 * @param listener
	 */
	void addDownloadImpl(List<GPDownloadItemInput> items, AidlListener listener){
		// Each item gets the same listener and goes through the single-item path with its own
		// network check.
		for (Iterator<GPDownloadItemInput> iterator = items.iterator(); iterator.hasNext();) {
        	GPDownloadItemInput item = iterator.next();
        	addDownloadImpl(item,listener);
		}
	}
	



    public boolean isGprs() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gnetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return gnetInfo != null && gnetInfo.isConnected();
    }

    public boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wnetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wnetInfo != null && wnetInfo.isConnected();
    }


	
	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.e("tim", "there is a client bind to downloadService!");
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.e("tim", "downloadService onCreate()!");
		// Paired with unRegisterReveiver in onDestroy so the receiver does not outlive the
		// service.
		registerReveiver();
	}

	@Override
	public void onDestroy() {
		Set<String> keys = maps.keySet();
        for (String key : keys) {
        	// Each task is paused before release, then the map is cleared.
        	maps.get(key).pause();
        	maps.get(key).release();
        }
        maps.clear();
        unRegisterReveiver();
        super.onDestroy();
        LogUtil.e("tim", "downloadService onDestroyed()!");
	}

	public void registerReveiver(){
        // Removes an existing receiver first so a second call does not leave two registered.
        if(connectionChangeReceiver!=null){
        	unRegisterReveiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        connectionChangeReceiver = new ConnectionChangeReceiver();
        registerReceiver(connectionChangeReceiver, filter);
    }
	
	public void unRegisterReveiver() {
        if (connectionChangeReceiver != null) {
            unregisterReceiver(connectionChangeReceiver);
        }
        // Clearing the field makes a repeated call a no-op.
        connectionChangeReceiver = null;
    }
	
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
        LogUtil.e("tim", "there is a client unbind from downloadService!");
    }

	

    class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

             boolean wifi = isWifi();
			 boolean gprs = isGprs();
             if (!wifi && !gprs) {   //无网络
            	 LogUtil.e("connectionChangeReceiver","Network disconnected;Number of listeners:" + maps.size() );
             }else {	//有网络
            	 LogUtil.e("connectionChangeReceiver","Network connected;Number of listeners:" + maps.size() );
             }
            	 
             Iterator iterator = maps.keySet().iterator();
             while (iterator.hasNext()) {
            	 DownloadTask task = maps.get(iterator.next());
            	 // The choice is made per task: if Wi-Fi drops while mobile stays up, tasks that
            	 // allow mobile start and the rest pause.
            	 if (wifi || (gprs && task.isMobileAllowed()))
            		 task.start();
            	 else
            		 task.pause();
             }

        }
        
    }
	
}
