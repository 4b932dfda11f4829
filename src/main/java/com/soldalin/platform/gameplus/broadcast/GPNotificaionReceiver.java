/*
 * Handles notification-related broadcasts in one receiver, switching on the intent action. A
 * cancel action removes the notification whose id is in the extras. A click action starts
 * installing the APK whose path is in the extras. A package added or replaced action deletes the
 * APK file that ApkFileManager has recorded for that package. The public constants are the action
 * names and extra keys that senders must use.
 */
package com.soldalin.platform.gameplus.broadcast;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.soldalin.platform.gameplus.b.ApkFileManager;
import com.soldalin.platform.gameplus.util.LogUtil;
import com.soldalin.platform.gameplus.util.StringUtil;
import com.soldalin.platform.gameplus.install.GPInstallPacket;
import com.soldalin.platform.gameplus.install.GPInstaller;

import java.io.File;

public class GPNotificaionReceiver extends BroadcastReceiver {

	/** 取消Notification的Action */
	public static final String ACTION_CANCLE_NOTIFICATION = "soldalin.platform.gameplus.intent.action.CANCLE_NOTIFICATION";
	/** 执行下载完成Notification点击业务的Action */
	public static final String ACTION_DO_CLICK_ACTION = "soldalin.platform.gameplus.intent.action.DO_NOTIFICATION_CLICK";
	/** 安装完成的Action */
	public static final String ACTION_DO_PACKAGE_INSTALLED_ACTION = "android.intent.action.PACKAGE_ADDED";
	/** 覆盖的安装完成的Action */
	public static final String ACTION_DO_PACKAGE_REPLACED_ACTION = "android.intent.action.PACKAGE_REPLACED";
	/** 传递notificationID的键 */
	public static final String ARG_NOTIFICATION_ID = "notification_id";
	public static final String ARG_NOTIFICATION_UPDATE = "notification_update";
	/** 下载完成业务相关的 */
	public static final String ARG_ACTION_EXTRA_APK_PATH = "action_extra_apk_path";
	public static final String ARG_ACTION_EXTRA_GAME_NAME = "action_extra_game_name";
	public static final String ARG_ACTION_EXTRA_GAME_ID = "action_extra_game_id";
	public static final String ARG_ACTION_EXTRA_GAME_PKG = "action_extra_game_pkg";
	static String TAG = "NotificaionReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_CANCLE_NOTIFICATION.equals(intent.getAction())) {
		    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		    // -1 is the missing-id default, so an intent without this extra cancels nothing.
		    int notificationId = intent.getIntExtra(ARG_NOTIFICATION_ID, -1);
		    if (notificationId != -1) {
		        LogUtil.debug(TAG, "notification_id " + notificationId);
		        notificationManager.cancel(notificationId);
		    }
		}else if (ACTION_DO_CLICK_ACTION.equals(intent.getAction())) {
		    
		    //根据bundle里的安装包路径执行安装。
		    Bundle bundle = intent.getExtras();
		    // Without extras nothing is installed, and the case is only logged.
		    if(bundle == null){
                LogUtil.e("tim", "bundle == null");
		        
		    }else{
                String gameId = null;
                String pkg = null;
                String gameName = null;
                String apkPath = bundle.getString(ARG_ACTION_EXTRA_APK_PATH);
                LogUtil.e("tim", "bundle不为空"+apkPath+"\n"+bundle.getString(ARG_ACTION_EXTRA_GAME_NAME));
                
                gameId = bundle.getString(ARG_ACTION_EXTRA_GAME_ID);
                pkg = bundle.getString(ARG_ACTION_EXTRA_GAME_PKG);
                gameName = bundle.getString(ARG_ACTION_EXTRA_GAME_NAME);

                // An empty or missing path stops the install; the other extras alone are not
                // enough to install anything.
                if(StringUtil.isEmpty(apkPath)){
                    LogUtil.e("tim", "localpPath＝＝null");
                }else{
                    LogUtil.e("tim", "locapath>>>>: "+apkPath);
                    GPInstallPacket installPacket = new GPInstallPacket();
                    installPacket.setApkPath(apkPath);
                    installPacket.setGameId(gameId==null?"":gameId);
                    installPacket.setGameName(gameName==null?"":gameName);
                    installPacket.setGamePkg(pkg==null?"":pkg);
                    
                    LogUtil.e("tim", "常规安装");
                    // The installer is called with just the APK path and the context.
                    GPInstaller.install(installPacket.getApkPath(),context);
                }
		    }
		    
		}else if (ACTION_DO_PACKAGE_INSTALLED_ACTION.equals(intent.getAction()) || ACTION_DO_PACKAGE_REPLACED_ACTION.equals(intent.getAction())) {
			Uri data = intent.getData();
			// For package broadcasts the data URI has the form package:<name>, so the
			// scheme-specific part is the package name. That name is used to look up the stored
			// APK.
			String schemeSpecificPart = data.getSchemeSpecificPart();
			String apkFilePath = ApkFileManager.getInstance().getApkFilePath(context, schemeSpecificPart);
			// With no recorded path, or a file that no longer exists, there is nothing to do. The
			// boolean result of delete is not checked.
			if (!TextUtils.isEmpty(apkFilePath)) {
				File file = new File(apkFilePath);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

}
