/*
 * Runs silent APK installs off the main thread for items passed in start intents. onCreate builds
 * a HandlerThread and an InstallWorkerHandler on its looper, and each onStartCommand reads a
 * GPDownloadItemInput from the arg_pack extra and posts it to that handler as message 0.
 * installSilent installs the item's APK, then reports a success to StatisticsReporter or
 * broadcasts the failed item through InstallBroadcaster. onBind returns null, so binding clients
 * get no interface.
 */
package com.soldalin.platform.gameplus.install;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.soldalin.platform.gameplus.broadcast.InstallBroadcaster;
import com.soldalin.platform.gameplus.download.GPDownloadItemInput;
import com.soldalin.platform.gameplus.statistics.StatisticsReporter;
import com.soldalin.platform.gameplus.util.InstallHelper;
import com.soldalin.platform.gameplus.util.LogUtil;

public class GPSilentInstallService extends Service {
    public static final String EXTRA_INSTALLER_PACK = "arg_pack";
    private static final String TAG = "GPSilentInstallService";
    Handler mHandler;
    private HandlerThread mInstallThread;
    private Handler mInstallHandler;
    /**
     * Counts messages queued by onStartCommand; nothing here decrements it.
     */
    int mCount = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "[SilentInstallService#onCreate]");

        mHandler = new SilentInstallHandler(this);
        // InstallBroadcaster needs a context before installSilent can broadcast a failure, so it
        // gets the service here.
        InstallBroadcaster.getInstance().setContext(this);

        mInstallThread = new HandlerThread("");
        mInstallThread.start();

        mInstallHandler = new InstallWorkerHandler(this, mInstallThread.getLooper());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInstallThread != null) {
            // Quitting the looper ends the worker thread, and install messages still queued are
            // dropped.
            mInstallThread.quit();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.debug(TAG, "[SilentInstallService#onStartCommand]");
        // A null intent is skipped. A missing extra leaves data null, but the message is still
        // posted with a null obj, and installSilent does nothing for a null item.
        if (intent != null) {
            try {
                GPDownloadItemInput data = intent.getParcelableExtra(EXTRA_INSTALLER_PACK);
                LogUtil.e(TAG, "onStartCommand data:" + data);

                if (mInstallHandler != null) {
                    Message msg = mInstallHandler.obtainMessage(0);
                    msg.obj = data;
                    msg.sendToTarget();
                    mCount++;
                } else {
                    Log.e("GPSilentInstallService", "install handler is null");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returns the default restart mode of Service rather than choosing one here.
        return super.onStartCommand(intent, flags, startId);
    }

    final void installSilent(GPDownloadItemInput item) {
        if (item != null) {
            int result = 0;
            try {
                // If installSilently throws, neither the success report nor the failure broadcast
                // runs, and the exception is only printed.
                result = InstallHelper.installSilently(getApplicationContext(), item.getApkPath());
                // 1 means the silent install succeeded
                if (result == 1) {
                    LogUtil.e("tim", "静默安装成功统计");
                    StatisticsReporter.reportInstallSuccess(item.getGameName(), item.getDownloadUrl());
                } else {
                    // 安装失败将安装包广播出去
                    InstallBroadcaster.getInstance().broadcastInstallFailed(item);
                }
                LogUtil.e("tim", "静默安装结果： " + result);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
