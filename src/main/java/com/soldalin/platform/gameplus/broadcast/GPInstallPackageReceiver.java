/*
 * Reports a finished game install to statistics when a package-added broadcast arrives. The game
 * id and package name are taken from extras, with the package falling back to the one named in the
 * intent's data URI.
 */
package com.soldalin.platform.gameplus.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldalin.platform.gameplus.statistics.StatisticsReporter;
import com.soldalin.platform.gameplus.util.LogUtil;
import com.soldalin.platform.gameplus.util.StringUtil;

/**
 * 包名广播接收者
 *
 */
public class GPInstallPackageReceiver extends BroadcastReceiver {

    /**
     * Same string as the system's package-added action.
     */
    private static final String ACTION_GP_PACKAGE_INSTALLED = "android.intent.action.PACKAGE_ADDED";

    private static final String MSG_PACKAGE_INSTALLED_GAME_ID  =  "gp_game_id";
    private static final String MSG_PACKAGE_INSTALLED_GAME_PKG  =  "gp_game_pkg";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action.equals(ACTION_GP_PACKAGE_INSTALLED)){

            String gameId = intent.getStringExtra(MSG_PACKAGE_INSTALLED_GAME_ID);
            // The system's broadcast names the package in its data, not in the extras.
            String pkg = intent.hasExtra(MSG_PACKAGE_INSTALLED_GAME_PKG) ? intent.getStringExtra(MSG_PACKAGE_INSTALLED_GAME_PKG)
                    : intent.getData().getSchemeSpecificPart();
            // The report is skipped only when both values are empty. A system broadcast carries no
            // game id extra, so it is reported with the package name alone.
            if(StringUtil.isEmpty(gameId) && StringUtil.isEmpty(pkg)){
                return;
            }

            LogUtil.e("tim", "游戏安装完成： "+pkg);

            //上传游戏安装完成统计
            StatisticsReporter.reportPackageInstalled(gameId, pkg);
        }
    }
}
