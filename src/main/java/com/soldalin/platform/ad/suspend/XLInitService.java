/*
 * Background service that checks every 800 ms, on a Timer thread, whether the host app is in the
 * foreground and whether XLADSinglePlatform still holds a Context. When a launcher is on top or
 * the app is in the background, and there is no Context, it kills its own process. When the app is
 * in the foreground without a Context, it relaunches the app's launch activity and stops itself.
 * initService creates the task and timer once, and onDestroy cancels both.
 */
package com.soldalin.platform.ad.suspend;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.soldalin.platform.ad.XLADSinglePlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class XLInitService extends Service {
    private static final String TAG = "XLInitService";
    /**
     * Polling period in milliseconds.
     */
    private final static int REFRESH_TIME_INTERVAL = 800;

    private Timer suspensionTimer = null;
    private SuspensionTask suspensionTask;
    private ActivityManager activityManager;
    private boolean isAppStop = false;

    private List<String> getHomeList() {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resolveInfo) {
            names.add(info.activityInfo.packageName);
        }
        return names;
    }

    /**
     * Returns false on any exception, including an empty task list from getRunningTasks(1).
     */
    private boolean isHomeShow() {
        boolean isShow = false;
        try {
            if (activityManager == null) {
                activityManager = (ActivityManager) this
                        .getSystemService(Context.ACTIVITY_SERVICE);
            }
            List<RunningTaskInfo> runningTaskInfos = activityManager
                    .getRunningTasks(1);
            String cmpNameTemp = null;
            if (null != runningTaskInfos) {
                cmpNameTemp = (runningTaskInfos.get(0).topActivity)
                        .getPackageName();
            }
            if (getHomeList().contains(cmpNameTemp)) {
                isShow = true;
            }
        } catch (Exception e) {
            isShow = false;
        }
        return isShow;
    }

    /**
     * Counts only the main process, whose name equals the package name, and only at foreground
     * importance.
     */
    private boolean isAppOnForeground() {
        if (activityManager == null) {
            activityManager = (ActivityManager) this
                    .getSystemService(Context.ACTIVITY_SERVICE);
        }
        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(this.getPackageName())
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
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
        // Cancelling and clearing the task and timer lets a later initService start a fresh pair,
        // since a cancelled TimerTask cannot be scheduled again.
        isAppStop = true;
        if (suspensionTask != null) {
            suspensionTask.cancel();
            suspensionTask = null;
        }
        if (suspensionTimer != null) {
            suspensionTimer.cancel();
            suspensionTimer = null;
        }
        stopForeground(true);
        System.gc();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initService();
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // initService again.
        return Service.START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // initService's null checks make a repeated start call reuse the running timer.
        initService();
    }

    private class SuspensionTask extends TimerTask {
        public SuspensionTask() {
            // Each new task clears the stop flag it shares with the service.
            isAppStop = false;
        }

        private void markAppStopped() {
            isAppStop = true;
        }

        @Override
        public void run() {
            // Runs on the Timer thread. The foreground check is repeated before killing, so a
            // process that came to the front between the two checks is not killed.
            if (isHomeShow() || !isAppOnForeground()) {
                if (XLADSinglePlatform.getInstance().getContext() == null
                        && !isAppOnForeground()) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            } else {
                if (XLADSinglePlatform.getInstance().getContext() == null) {
                    reStartApplication();
                }
            }
        }
    }

    private void reStartApplication() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(
                getPackageName());
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above the launch activity in an existing
        // task. stopSelf then ends the service, and onDestroy cancels the timer.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        stopSelf();
    }

    private void reStartService() {
        // Starts the service only when XLServiceManager reports that it is not already running.
        if (!XLServiceManager.getInstance().isServiceRunning(this)) {
            Intent intent = new Intent();
            intent.setClass(this, XLInitService.class);
            startService(intent); // 启动服务
        }
    }

    public void initService() {
        if (activityManager == null) {
            activityManager = (ActivityManager) this
                    .getSystemService(Context.ACTIVITY_SERVICE);
        }
        // The task and timer are created once. With a delay of 0 the first check runs at once,
        // then again every REFRESH_TIME_INTERVAL ms at a fixed rate.
        if (suspensionTask == null) {
            suspensionTask = new SuspensionTask();
        }
        if (suspensionTimer == null) {
            suspensionTimer = new Timer();
            suspensionTimer.scheduleAtFixedRate(suspensionTask, 0,
                    REFRESH_TIME_INTERVAL);
        }
    }

}
