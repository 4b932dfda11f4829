/*
 * Shows a download offer for one recommended game, or starts the download at once without showing
 * anything. The launch data comes from intent extras, and a shared cross-recommendation record
 * comes from the platform singleton. onCreate either downloads immediately and finishes, or
 * inflates one of four dialog layouts and wires its buttons through ButtonClickListener. Both
 * paths end in downloadBySystem, which queues the game's own APK through DownloadHelper, or in
 * downloadGameSearch, which either broadcasts a request to an installed helper app or first
 * downloads that helper's APK. statisticDownLoad tags each download that starts according to the
 * launch type.
 */
package com.soldalin.platform.ad.ui;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldalin.platform.ad.XLADSinglePlatform;
import com.soldalin.platform.ad.util.ClickThrottle;
import com.soldalin.platform.gameplus.statistics.StatisticsReporter;
import com.soldalin.platform.single.net.NetworkUtil;
import com.soldalin.platform.single.item.XLCrossRecommendData;
import com.soldalin.platform.single.item.XLRecommendGameData;
import com.soldalin.platform.single.util.DownloadFlags;
import com.soldalin.platform.single.util.DownloadHelper;
import com.soldalin.platform.single.util.DownloadQueue;
import com.soldalin.platform.single.util.Logger;
import com.soldalin.platform.single.util.ResourceUtil;

public class XLStartDownloadActivity extends XLBaseActivity {
    
    private Logger mLogger = Logger.getLogger(XLStartDownloadActivity.class.getSimpleName());
    
    /**
     * Game record passed in the launch intent. Every method below dereferences it, so the activity
     * cannot run without that extra.
     */
    private XLRecommendGameData mDLdata;
    /**
     * Cross-recommendation settings, read once in onCreate. When this is null, or when the game's
     * support flag is not 1, the helper-app route is off and only the system download is offered.
     */
    private XLCrossRecommendData mCrossData;
    private TextView txtGameName, txtGameContent, txtGameSize;
    private ImageView btnClose, btnBack, imgGame;
    private Button btnStartSave, btnNomal;
    /**
     * Launch-source code from the intent, defaulting to 0. It only selects which statistics event
     * statisticDownLoad sends.
     */
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent it = getIntent();
        mDLdata = (XLRecommendGameData)it.getSerializableExtra("intent_data_xl_down_load_game_data");
        mType = it.getIntExtra("intent_data_xl_down_load_game_type", 0);
        mCrossData = XLADSinglePlatform.getInstance().getXlCrossRecommendData();
        // Chooses the transparent dialog layouts for 0 and the regular ones for any other value
        // (default 1). It only matters on the dialog path.
        int layoutFlag = it.getIntExtra("intent_data_xl_down_load_game_flag", 1);
        
        // Download type 0 means no dialog. No content view is set, the download or helper request
        // starts straight away, and the activity finishes even if that call returned early, for
        // example on a missing field or no network.
        if(mDLdata.getgameDownloadType() == 0){
            if(mCrossData != null && mDLdata.getIsSupportHDown() == 1){
                downloadGameSearch();
            }else{
                downloadBySystem();
            } 
            finish();
        }else{
            if(layoutFlag == 0){
                // platformVariant 1 picks the bd_ layout set and any other value picks the xl_
                // set. initView looks up the same view names in both, so every one of these
                // layouts must define them.
                if(DownloadFlags.platformVariant == 1){
                    setContentView(ResourceUtil.getLayoutId(this, "bd_layout_download_dialog_transparent"));
                }else{
                    setContentView(ResourceUtil.getLayoutId(this, "xl_layout_download_dialog_transparent"));
                }
            }else{
                if (DownloadFlags.platformVariant == 1) {
                    setContentView(ResourceUtil
                            .getLayoutId(this, "bd_layout_download_dialog"));
                } else {
                    setContentView(ResourceUtil
                            .getLayoutId(this, "xl_layout_download_dialog"));
                }
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mLogger.info("onCreate  mType = " + mType);
            // initView needs the content view set above, and it is only reached on this dialog
            // branch.
            initView();
        }
    }
    
    private void initView(){
        txtGameName = (TextView)findViewById(ResourceUtil.getViewId(this, "txtGameName"));
        txtGameContent = (TextView)findViewById(ResourceUtil.getViewId(this, "txtGameContent"));
        txtGameSize = (TextView)findViewById(ResourceUtil.getViewId(this, "txtGameSize"));
        imgGame = (ImageView)findViewById(ResourceUtil.getViewId(this, "gameImage"));
        // The game image view is always hidden and no image is loaded into it.
        imgGame.setVisibility(View.GONE);
        txtGameName.setText(mDLdata.getGameName());
        String des = mDLdata.getGameDesc();
        // A null description hides its text view, while an empty string still leaves the field
        // visible and blank.
        if(des != null){
            mLogger.info("initView  des != null");
            txtGameContent.setVisibility(View.VISIBLE);
            txtGameContent.setText(des);
        }else{
            txtGameContent.setVisibility(View.GONE);
        }
        StringBuffer sb = new StringBuffer();
        // The APK size string is parsed with Long.valueOf, so a non-numeric value throws
        // NumberFormatException. The formatted number gets the letter M appended as a literal
        // suffix.
        sb.append(DownloadHelper.formatSize(Long.valueOf(mDLdata.getApkSize()))).append("M");
        txtGameSize.setText(sb.toString());
        btnClose = (ImageView)findViewById(ResourceUtil.getViewId(this, "xlMainHeadClose"));
        // Each of the four views gets its own listener instance. They share no state, because
        // onClick tells the buttons apart by view id.
        btnClose.setOnClickListener(new ButtonClickListener());
        btnBack = (ImageView)findViewById(ResourceUtil.getViewId(this, "xlMainHeadBack"));
        btnBack.setOnClickListener(new ButtonClickListener());
        btnStartSave = (Button)findViewById(ResourceUtil.getViewId(this, "startAndSaveDownloadbtn"));
        btnStartSave.setOnClickListener(new ButtonClickListener());
        btnNomal = (Button)findViewById(ResourceUtil.getViewId(this, "nomalDownloadbtn"));
        btnNomal.setOnClickListener(new ButtonClickListener());
        // This uses the same condition as onCreate and onClick. When the helper route is
        // available, both buttons show: the main one is labelled for the helper download and the
        // second for a plain download. Otherwise only the main button shows, and it starts a plain
        // download.
        if(mCrossData != null && mDLdata.getIsSupportHDown() == 1){
            mLogger.info("initView  mCrossData != null && mDLdata.getHdownFlag() == 1");
            btnNomal.setVisibility(View.VISIBLE);
            btnStartSave.setText(ResourceUtil.getStringId(this, "xl_saveDownload"));
            btnNomal.setText(ResourceUtil.getStringId(this, "xl_normalDownload"));
        }else{
            btnNomal.setVisibility(View.GONE);
            btnStartSave.setText(ResourceUtil.getStringId(this, "xl_txt_start_download"));
        }
    }
    
    class ButtonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Ids are resolved by name on every click rather than cached, so they match the ids
            // used in initView for whichever layout was inflated.
            int btnCloseId = ResourceUtil.getViewId(XLStartDownloadActivity.this, "xlMainHeadClose");
            int btnBackId = ResourceUtil.getViewId(XLStartDownloadActivity.this, "xlMainHeadBack");
            int startAndSaveDownloadbtnId = ResourceUtil.getViewId(XLStartDownloadActivity.this, "startAndSaveDownloadbtn");
            int btnNomalId = ResourceUtil.getViewId(XLStartDownloadActivity.this, "nomalDownloadbtn");
            
            int id = v.getId();
            // Close and back dismiss the dialog without downloading anything.
            if(id == btnCloseId || id == btnBackId){
                finish();
            }else if(id == btnNomalId){
                mLogger.info("onClick btnNomalId");
                downloadBySystem();
            }else if(id == startAndSaveDownloadbtnId){
                mLogger.info("onClick btnStartSaveId");
                // The main button repeats the onCreate routing: the helper app when cross data
                // exists and the game supports it, otherwise the system download.
                if(mCrossData != null && mDLdata.getIsSupportHDown() == 1){                  
                    downloadGameSearch();
                }else{
                    downloadBySystem();
                }
            }
        }   
    }
    
    //下载游戏，用下载平台自带方法
    private void downloadBySystem() {
        String filename = mDLdata.getApkName(); //安装包名称
        String gameId = mDLdata.getGameId();  //游戏ID            
        String gameName = mDLdata.getGameName(); //游戏名称
        String dlUrl = mDLdata.getGameDownloadUrl();//下载地址
        String packageName = mDLdata.getPackageName();//包名

        // Without a file name, game id or URL, the method does nothing and gives no feedback. The
        // package name is not checked, yet it is used as the download queue key.
        if (null != filename && null != gameId && null != dlUrl) {
            // 频繁点击时不处理
            if (ClickThrottle.isTooFrequent()&&mDLdata.getgameDownloadType()==1) {
                return;
            }

            // With no network, a toast is shown and the dialog stays open, so the user can press
            // again.
            if (!NetworkUtil.isNetworkAvailable()) {
                Toast.makeText(
                        this,
                        ResourceUtil.getStringId(this,
                                "xl_payment_error_2003"),
                        Toast.LENGTH_LONG).show();
                return;
            }

            boolean isRunning = false;
            // A returned id of 0 is treated as no recorded download. Only STATUS_RUNNING counts as
            // in progress, so a pending, paused, failed or finished download for the same package
            // is started again.
            long downloadId = DownloadQueue.getInstance(this).getDownloadId(
                    packageName);
            if (downloadId != 0) {
                int downloadStatus = DownloadHelper.getDownloadStatus(
                        this, downloadId);
                if (DownloadManager.STATUS_RUNNING == downloadStatus) {
                    isRunning = true;
                }
            }

            // A running download only gets a toast and leaves the dialog open. Otherwise the
            // statistic is sent before the download is queued, and then the activity closes.
            if (isRunning) {
                Toast.makeText(
                        XLStartDownloadActivity.this,
                        ResourceUtil.getStringId(XLStartDownloadActivity.this,
                                "xl_txt_download_running"),
                        Toast.LENGTH_LONG).show();
            } else {
                statisticDownLoad(gameId);
                DownloadHelper.startDownload(XLStartDownloadActivity.this,
                        filename, gameName, dlUrl, packageName, gameId);
                finish();
            }
        }
    }
    
    //通知搜索游戏搜索该游戏并下载
    private void downloadGameSearch(){
        String gameId = mDLdata.getGameId();  //游戏ID    
        
        // This view event is reported on every call, before the install check and before any early
        // return for throttling or network.
        StatisticsReporter.report("hdown_pv", gameId, "", 0);
        
        // The helper app's package name from the cross data is used both for this installed check
        // and as the download queue key below.
        if(DownloadHelper.isAppInstalled(this, mCrossData.getHdownPkName())){
            //已安装搜索游戏
            if (!NetworkUtil.isNetworkAvailable()) {
                Toast.makeText(
                        this,
                        ResourceUtil.getStringId(this,
                                "xl_payment_error_2003"),
                        Toast.LENGTH_LONG).show();
                return;
            }
            // With the helper installed, the game itself is not downloaded here. startGameSearch
            // passes the game id on by broadcast and closes the activity.
            startGameSearch(gameId);
            
        }else{
            //没安装游戏搜索，先下载游戏搜索
            String filename = "GameSearch19"+"_"+gameId+"_"+60+".apk"; //搜索游戏安装包名称
            String gameName = null; //名称传空
            String dlUrl = mCrossData.getHdownUrl();//下载地址
            String packageName = mCrossData.getHdownPkName();//包名

            if (null != filename && null != dlUrl) {
                // 频繁点击时不处理
                if (ClickThrottle.isTooFrequent()) {
                    return;
                }

                if (!NetworkUtil.isNetworkAvailable()) {
                    Toast.makeText(
                            this,
                            ResourceUtil.getStringId(this,
                                    "xl_payment_error_2003"),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                boolean isRunning = false;
                // The running check is keyed by the helper's package name. A helper download
                // started for one game therefore also blocks requests from other games until it
                // stops running.
                long downloadId = DownloadQueue.getInstance(this).getDownloadId(
                        packageName);
                if (downloadId != 0) {
                    int downloadStatus = DownloadHelper.getDownloadStatus(
                            this, downloadId);
                    if (DownloadManager.STATUS_RUNNING == downloadStatus) {
                        isRunning = true;
                    }
                }

                if (isRunning) {
                    Toast.makeText(
                            XLStartDownloadActivity.this,
                            ResourceUtil.getStringId(XLStartDownloadActivity.this,
                                    "xl_txt_download_running"),
                            Toast.LENGTH_LONG).show();
                } else {
                    // The start toast is shown only on this helper path; the plain download path
                    // shows none.
                    Toast.makeText(
                            this,
                            ResourceUtil.getStringId(XLStartDownloadActivity.this,
                                    "xl_btn_start_download"),
                            Toast.LENGTH_LONG).show();
                    // The statistic uses the requested game's id, even though the file being
                    // downloaded is the helper app.
                    statisticDownLoad(gameId);
                    DownloadHelper.startDownload(XLStartDownloadActivity.this,
                            filename, gameName, dlUrl, packageName, gameId);
                    finish();
                }
            }
        }
    }
    
    private void startGameSearch(String gameId) {
        Intent searchApp = new Intent();
        // This is an implicit broadcast whose only extra is the game id.
        // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in apps that are in the stopped state still
        // get it. No reply is awaited, and the activity finishes right after sending.
        searchApp.setAction("com.duoku.gamesearch.speeddownload.REQUESTRECEIVER");
        searchApp.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        searchApp.putExtra("gameId", gameId);
        sendBroadcast(searchApp);
        finish();
    }
    
    private void statisticDownLoad(String gameId) {
        mLogger.info("statisticDownLoad  gameid = " + gameId + " mType = " + mType);
        // Each launch type maps to one event name and a numeric last argument. For example,
        // TYPE_ADS_2 reports ads_download with 2, and TYPE_SINGLE_GAME_1 reports
        // statistics_single_game_download with 1. A type that matches none of the constants
        // reports nothing.
        if (mType == DownloadFlags.TYPE_ADS_2) {
            StatisticsReporter.report(
                    "ads_download",
                    gameId, "", 2);
        } else if (mType == DownloadFlags.TYPE_ADS_1) {
            StatisticsReporter.report(
                    "ads_download",
                    gameId, "", 1);
        } else if (mType == DownloadFlags.TYPE_INADS) {
            StatisticsReporter.report(
                    "inads_download",
                    gameId, "", 1);
        } else if (mType == DownloadFlags.TYPE_NOTICE) {
            StatisticsReporter.report(
                    "notice_download",
                    gameId, "", 1);
        } else if (mType == DownloadFlags.TYPE_SINGLE_GAME_1) {
            StatisticsReporter.report(
                    "statistics_single_game_download",
                    gameId, "", 1);
        } else if (mType == DownloadFlags.TYPE_SINGLE_GAME_2) {
            StatisticsReporter.report(
                    "statistics_single_game_download",
                    gameId, "", 2);
        } else if(mType == DownloadFlags.TYPE_SUSPEND2){
            StatisticsReporter.report(
                    "statistics_suspend2_download",
                    gameId, "", 1);
        } else if(mType == DownloadFlags.TYPE_BOUTIQUE){
            StatisticsReporter.report(
                    "statistics_boutique_download",
                    gameId, "", 1);
        }
    }

}
