/*
 * Shows a recommendation banner for another game in an overlay window on top of the host app,
 * either as a fixed strip or as a strip that slides down and later hides itself. initBannerWindow
 * stores the data, builds the window parameters through setWindowShowStyle and setDialogShowSize,
 * and, when the stored flags allow, calls setDialogShowStyle. That method either shows a banner at
 * once or starts a timer whose ticks post messages to a Handler. The flags isBanShowFinish,
 * isBannerViewShow and isView are kept in a private SharedPreferences file, so later instances see
 * them too. A click on a banner starts or offers the APK download, and a touch on the close button
 * records the dismissal.
 */
package com.soldalin.platform.ad.suspend;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldalin.platform.ad.util.ApkDownloader;
import com.soldalin.platform.ad.util.ClickThrottle;
import com.soldalin.platform.ad.util.ImageLoaderHolder;
import com.soldalin.platform.gameplus.statistics.StatisticsReporter;
import com.soldalin.platform.single.net.NetworkUtil;
import com.soldalin.platform.single.item.XLRecommendGameData;
import com.soldalin.platform.single.item.recommend.CrossRecommendData;
import com.soldalin.platform.single.util.DownloadFlags;
import com.soldalin.platform.single.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class XLBannerWindow extends BaseWindow implements OnClickListener,
        OnTouchListener {

    /**
     * Timer callbacks run off the main thread, so view changes are sent through this handler as
     * messages carrying the SUSPENSION_VIEW_* codes below.
     */
    private Handler handlerSuspenstionBannerView = new BannerHandler(this);
    Context mContext;
    private ImageView iv_banner_fix;
    RelativeLayout bannerView, slideBannerView;
    ImageView iv_banner_fix_close;
    private RelativeLayout rl_banner_fix_download;
    private ImageView iv_banner_slide;
    RelativeLayout rl_banner_slide;
    private boolean isAdsWindowShow;
    private LayoutInflater mLayoutInflater;
    private boolean isMLandFlag = false;
    CrossRecommendData mData;
    /**
     * Cached instance; it is replaced whenever a different Context is passed in.
     */
    private static XLBannerWindow mWindow_instance = null;
    private Timer bannerTimer;
    private BannerTimerTask bannerTimerTask;
    /**
     * Display mode taken from the data: 0 waits one second and then sends
     * SUSPENSION_VIEW_X_SECOND_SHOW, and 1 shows the banner at once. The timer task sets it to -1
     * after its first tick.
     */
    private int showTime;

    private static final int SUSPENSION_VIEW_BANNER_ADD = 0x01;

    private static final int SUSPENSION_VIEW_BANNER_REMOVE = 0x02;

    private static final int SUSPENSION_VIEW_SLIDE_BANNER_ADD = 0x03;
    private static final int SUSPENSION_VIEW_SLIDE_BANNER_REMOVE = 0x04;
    private static final int SUSPENSION_VIEW_SLIDE_BANNER_HIDEN = 0x05;

    private static final int SUSPENSION_VIEW_X_SECOND_SHOW = 0x06;

    private WindowManager windowManager;

    private WindowManager.LayoutParams windowManager_params;



    private TranslateAnimation slide_up_in;
    TranslateAnimation slide_up_out;

    private ActivityManager activityManager;

    /**
     * 0 selects the full-width fixed banner and 1 the narrower sliding banner. Other values size
     * the window like 1 but show nothing.
     */
    int showBannerStyle;

    SharedPreferences sharedPreferences;
    boolean isBannerViewShow;

    /**
     * Set to false from the moment a banner is scheduled or shown, and back to true once the user
     * clicks it or closes it.
     */
    private boolean isBanShowFinish;
    /**
     * Read only in the constructor, so it gates initBannerWindow for this instance only.
     */
    private boolean isView;

    @SuppressWarnings("static-access")
    public XLBannerWindow(Context context) {
        super(context);
        mContext = context;
        sharedPreferences = mContext.getSharedPreferences("isShow", mContext.MODE_PRIVATE);
        isView = sharedPreferences.getBoolean("isView", false);
        // Both flags are forced to true on every construction, so the reads just below always give
        // true. A dismissal saved by setSharedPreferences therefore lasts only until the next
        // instance is built.
        sharedPreferences.edit().putBoolean("isBanShowFinish", true).commit();
        sharedPreferences.edit().putBoolean("isBannerViewShow", true).commit();
        isBanShowFinish = sharedPreferences.getBoolean("isBanShowFinish", true);
        isBannerViewShow = sharedPreferences.getBoolean("isBannerViewShow", true);
    }

    /**
     * Must run before any show or size call, because setWindowShowStyle creates the WindowManager,
     * the layout params and the inflater those calls use.
     */
    public void initBannerWindow(CrossRecommendData data, boolean isLandScreen) {
        if (mContext != null) {
            if (activityManager == null) {
                activityManager = (ActivityManager) mContext
                        .getSystemService(Context.ACTIVITY_SERVICE);
            }
            mData = data;
            isMLandFlag = isLandScreen;
            isBannerViewShow = sharedPreferences.getBoolean("isBannerViewShow", true);
            isBanShowFinish = sharedPreferences.getBoolean("isBanShowFinish", true);
            setWindowShowStyle(mData);
            // The banner is offered only when nothing is pending and isView was false when this
            // instance was built. Writing isView true here blocks later instances, but not this
            // one, whose field keeps its old value.
            if (isBanShowFinish && !isView) {
                sharedPreferences.edit().putBoolean("isView", true).commit();
                setDialogShowStyle(mData);
            }
        }
    }

    /**
     * Collects the package names of every activity that answers the HOME intent, that is, the
     * installed launchers.
     */
    private List<String> getHomeList() {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = mContext.getPackageManager();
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
     * Compares by reference, so passing a different Context discards the old instance together
     * with its in-memory state.
     */
    public static XLBannerWindow getXLSuspensionBannerWindowInstance(Context context) {
        if (mWindow_instance == null || mWindow_instance.mContext != context) {
            mWindow_instance = new XLBannerWindow(context);
        }
        return mWindow_instance;
    }

    /**
     * True when the top task belongs to a launcher. getRunningTasks(1) returns at most one entry;
     * an empty list makes get(0) throw, which is caught and reported as false.
     */
    private boolean isHomeShow() {
        boolean isShow = false;
        try {
            if (activityManager == null) {
                activityManager = (ActivityManager) mContext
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
            e.printStackTrace();
            isShow = false;
        }
        return isShow;
    }

    /**
     * Only a process whose name equals the package name counts, so a separate ":suffix" process of
     * the same app never matches.
     */
    private boolean isAppOnForeground(Context context) {
        if (activityManager == null) {
            activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
        }
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName
                    .equals(context.getPackageName())
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the window parameters from scratch on every call. This also restores windowManager
     * after removeBannerWindow has set it to null.
     */
    public void setWindowShowStyle(CrossRecommendData cData) {
        showBannerStyle = cData.getShowStyle();
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE); // 获取WindowManager
        windowManager_params = new WindowManager.LayoutParams();
        windowManager_params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        windowManager_params.format = PixelFormat.TRANSLUCENT; // 设置图片格式，效果为背景透明
        windowManager_params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        windowManager_params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 在布局中使不能获取焦点，因为后台服务，使不能获取
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON // 设置成常亮
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The no-argument Handler binds to the calling thread's looper, so this method must run on
        // a thread that has one, normally the main thread.
        handlerImageView = new Handler();
        setDialogShowSize();
    }

    /**
     * The size is a fraction of the display. Height is 15% in landscape and 10% in portrait. Width
     * is full for style 0, otherwise half in landscape or 70% in portrait. For example, a portrait
     * 720x1280 display with style 1 gives height 128 and width 504.
     */
    public void setDialogShowSize() {
        Display display = windowManager.getDefaultDisplay();
        if (isMLandFlag) {
            if (showBannerStyle == 0) {
                windowManager_params.height = (int) (display.getHeight() * 0.15);
                windowManager_params.width = display.getWidth();
            } else {
                windowManager_params.height = (int) (display.getHeight() * 0.15);
                windowManager_params.width = (int) (display.getWidth() * 0.5);
            }
        } else {
            if (showBannerStyle == 0) {
                windowManager_params.height = (int) (display.getHeight() * 0.1);
                windowManager_params.width = display.getWidth();
            } else {
                windowManager_params.height = (int) (display.getHeight() * 0.1);
                windowManager_params.width = (int) (display.getWidth() * 0.7);
            }
        }
    }

    /**
     * A Timer runs each scheduled task once. On the first tick with showTime 0, the task asks for
     * the delayed show and sets showTime to -1, so the next scheduled tick asks for a hide.
     */
    private class BannerTimerTask extends TimerTask {
        @Override
        public void run() {
            if (showTime == 0) {
                handlerSuspenstionBannerView.sendEmptyMessage(SUSPENSION_VIEW_X_SECOND_SHOW);
                showTime = -1;
            } else {
                handlerSuspenstionBannerView.sendEmptyMessage(SUSPENSION_VIEW_SLIDE_BANNER_HIDEN);
            }
        }
    }

    /**
     * Marks a banner as pending, then replaces the timer. A cancelled Timer cannot accept new
     * tasks, so a fresh Timer and task are created each time. The task fires once after 1000 ms.
     */
    public void setXSecondAfterShowOrHiden() {
        sharedPreferences.edit().putBoolean("isBanShowFinish", false).commit();
        try {
            if (bannerTimer != null) {
                bannerTimer.cancel();
            }
            bannerTimer = null;
            bannerTimerTask = null;
            bannerTimer = new Timer();
            bannerTimerTask = new BannerTimerTask();
            bannerTimer.schedule(bannerTimerTask, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same reset as setXSecondAfterShowOrHiden but fires once after 8000 ms, well after
     * the 3000 ms slide-in. It then sends the hide message unless showTime is still 0.
     */
    public void startRunSlideAnimationHiden() {
        sharedPreferences.edit().putBoolean("isBanShowFinish", false).commit();
        try {
            if (bannerTimer != null) {
                bannerTimer.cancel();
            }
            bannerTimer = null;
            bannerTimerTask = null;
            bannerTimer = new Timer();
            bannerTimerTask = new BannerTimerTask();
            bannerTimer.schedule(bannerTimerTask, 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once the banner was dismissed (isBannerViewShow false), or when showTime is
     * anything other than 0 or 1.
     */
    public void setDialogShowStyle(CrossRecommendData cData) {
        showTime = cData.getShowTime();
        if (isBannerViewShow) {
            if (showTime == 0) {
                setXSecondAfterShowOrHiden();
            } else if (showTime == 1) {
                if (showBannerStyle == 0)
                    showBannerView(cData);
                else if (showBannerStyle == 1) {
                    showSlideBannerView(cData);
                }
            }
        }

    }

    /**
     * Returns silently when a launcher is on top or the app is not in the foreground. Otherwise it
     * inflates the fixed layout, tags the click target with a copy of the game data, and adds the
     * view with the params from setWindowShowStyle.
     */
    final void showBannerView(CrossRecommendData cData) {
        if (mContext != null) {
            if (isHomeShow()) {
            } else if (isAppOnForeground(mContext)) {
                // The last argument, 2, marks the fixed banner in the statistics; the sliding
                // banner uses 1.
                StatisticsReporter.report("", cData.getGameId(), "", 2);
                sharedPreferences.edit().putBoolean("isBanShowFinish", false).commit();
                bannerView = (RelativeLayout) mLayoutInflater.inflate(
                        ResourceUtil.getLayoutId(mContext,
                                "xl_banner_fix_view"), null, false);
                rl_banner_fix_download = (RelativeLayout) bannerView
                        .findViewById(ResourceUtil.getViewId(mContext,
                                "rl_banner_fix_download"));
                rl_banner_fix_download.setOnClickListener(this);
                rl_banner_fix_download.setTag(setCommonGameData(cData));
                iv_banner_fix_close = (ImageView) bannerView.findViewById(ResourceUtil
                        .getViewId(mContext, "iv_banner_fix_close"));
                iv_banner_fix_close.setOnTouchListener(this);
                iv_banner_fix = (ImageView) bannerView.findViewById(ResourceUtil
                        .getViewId(mContext, "iv_banner_fix"));
                windowManager.addView(bannerView, windowManager_params);
                if (NetworkUtil.isNetworkAvailable()) {
                    // The image views were looked up above, so they exist before the icon is
                    // loaded or the placeholder is set.
                    networkSetSaveDataAndIcon(cData);
                } else {
                    noNetworkSetObtainDataAndIcon();
                }
            }
        }
    }

    /**
     * Copies the fields a download needs into the tag object that onClick and downloadGame read
     * back.
     */
    private XLRecommendGameData setCommonGameData(CrossRecommendData cData) {
        XLRecommendGameData gameData = new XLRecommendGameData();
        gameData.setGameId(cData.getGameId());
        gameData.setGameName(cData.getGameName());
        gameData.setApkName(cData.getApkName());
        gameData.setGameDownloadUrl(cData.getGameDownloadUrl());
        gameData.setApkSize(cData.getApkSize());
        gameData.setGameIconUrl(cData.getGameIconUrl());
        gameData.sethDownApkName(cData.getHDownApkName());
        gameData.setIsSupportHDown(cData.isSupportHDown());
        gameData.setGameDesc(cData.getGameDesc());
        gameData.setgameDownloadType(cData.getDownloadType());
        gameData.setPackageName(cData.getPackageName());
        return gameData;
    }

    final void showSlideBannerView(CrossRecommendData cData) {
        if (mContext != null) {
            if (isHomeShow()) {
            } else if (isAppOnForeground(mContext)) {
                StatisticsReporter.report("", cData.getGameId(), "", 1);
                // Must run before startAnimation below, because slide_up_in is created here.
                initAnimation();
                sharedPreferences.edit().putBoolean("isBanShowFinish", false).commit();
                slideBannerView = (RelativeLayout) mLayoutInflater.inflate(
                        ResourceUtil.getLayoutId(mContext,
                                "xl_banner_slide_view"), null, false);
                iv_banner_slide = (ImageView) slideBannerView.findViewById(ResourceUtil
                        .getViewId(mContext, "iv_banner_slide"));
                iv_banner_slide.setOnClickListener(this);
                iv_banner_slide.setTag(setCommonGameData(cData));
                rl_banner_slide = (RelativeLayout) slideBannerView.findViewById(ResourceUtil
                        .getViewId(mContext, "rl_banner_slide"));
                // The animation is started before addView and plays once the view is attached.
                rl_banner_slide.startAnimation(slide_up_in);
                windowManager.addView(slideBannerView, windowManager_params);
                if (NetworkUtil.isNetworkAvailable()) {
                    networkSetSaveDataAndIcon(cData);
                } else {
                    noNetworkSetObtainDataAndIcon();
                }
                // Schedules the hide tick 8 s after the banner appears.
                startRunSlideAnimationHiden();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks that come within 500 ms of the previous one are ignored.
        if (ClickThrottle.isFastClick(500)) {
            return;
        }

        // Ids are resolved by resource name at runtime, so they are compared through ResourceUtil.
        // The dismissal is saved before downloading, so this instance does not offer the banner
        // again.
        if (id == ResourceUtil.getViewId(mContext, "rl_banner_fix_download")) {// 点击固定条幅下载游戏
            XLRecommendGameData gameData = (XLRecommendGameData) v.getTag();
            setSharedPreferences();
            StatisticsReporter.report("", gameData.getGameId(), "", 2);
            downloadGame(v, true);
        } else if (id == ResourceUtil.getViewId(mContext, "iv_banner_slide")) {// 点击滑动条幅下载游戏
            XLRecommendGameData gameData = (XLRecommendGameData) v.getTag();
            setSharedPreferences();
            StatisticsReporter.report("", gameData.getGameId(), "", 1);
            downloadGame(v, false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is handled: it swaps in the pressed close icon and saves the dismissal,
        // and returning true consumes the event. The view is not removed here; removeBannerView
        // later sees isBannerViewShow false and removes it.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            iv_banner_fix_close.setBackgroundResource(ResourceUtil.getDrawableId(mContext,
                    "xl_banner_close_icon_click"));
            setSharedPreferences();
            return true;
        }
        return false;
    }

    /**
     * Makes three separate commits: the banner is dismissed, nothing is pending, and isView is
     * cleared so that a later instance may offer the banner again.
     */
    final void setSharedPreferences() {
        sharedPreferences.edit().putBoolean("isBannerViewShow", false).commit();
        sharedPreferences.edit().putBoolean("isBanShowFinish", true).commit();
        sharedPreferences.edit().putBoolean("isView", false).commit();
    }

    /**
     * @return 是否显示广告窗口
     */
    public boolean getIsSuspensionWindowShow() {
        // The fixed banner is checked first. If neither banner exists, the previous cached value
        // is returned unchanged.
        if (bannerView != null) {
            if (bannerView.getVisibility() == View.VISIBLE)
                isAdsWindowShow = true;
            else
                isAdsWindowShow = false;
        } else if (slideBannerView == null || rl_banner_slide == null) {
        } else {
            if (slideBannerView.getVisibility() == View.VISIBLE)
                isAdsWindowShow = true;
            else
                isAdsWindowShow = false;
        }
        return isAdsWindowShow;
    }

    public void removeBannerView() {
        // The fixed banner is removed only after a dismissal has been saved. Otherwise control
        // falls through to the sliding banner, which is removed whenever it exists. Removal
        // happens on the handler's thread through a message.
        isBannerViewShow = sharedPreferences.getBoolean("isBannerViewShow", true);
        if (bannerView != null && !isBannerViewShow) {
            handlerSuspenstionBannerView.sendEmptyMessage(SUSPENSION_VIEW_BANNER_REMOVE);// 移除条幅窗口
        } else if (slideBannerView == null) {

        } else {
            handlerSuspenstionBannerView.sendEmptyMessage(SUSPENSION_VIEW_SLIDE_BANNER_REMOVE);
        }
    }

    /**
     * Posts an add message for whichever banner exists, preferring the fixed one. Nothing happens
     * if neither has been built.
     */
    public void addBannerView() {
        if (bannerView != null) {
            handlerSuspenstionBannerView.sendEmptyMessage(SUSPENSION_VIEW_BANNER_ADD);// 固定条幅添加到WindowManager
        } else if (slideBannerView == null || rl_banner_slide == null) {

        } else {
            handlerSuspenstionBannerView.sendEmptyMessage(SUSPENSION_VIEW_SLIDE_BANNER_ADD);// 滑动条幅添加到WindowManager
        }
    }

    /**
     * Removes at most one banner, the fixed one first, and clears windowManager.
     * setWindowShowStyle must therefore run again before another show.
     */
    public void removeBannerWindow() {
        if (bannerView != null) {
            windowManager.removeView(bannerView);
            bannerView.removeAllViews();
            bannerView = null;
        } else if (slideBannerView != null) {
            windowManager.removeView(slideBannerView);
            slideBannerView.removeAllViews();
            slideBannerView = null;
        }
        windowManager = null;
    }

    /**
     * Cancels the runnable posted by handlerImageViewPostDelayed. handlerImageView exists only
     * after setWindowShowStyle has run.
     */
    public void handlerImageViewRemove() {
        handlerImageView.removeCallbacks(runnable);
    }

    private void handlerImageViewPostDelayed() {
        if (mContext != null)
            handlerImageView.postDelayed(runnable, delayMillis);
    }

    /**
     * Returns the part after the last '/'. For example, "games/pack/x.apk" gives "x.apk". A path
     * without '/' comes back unchanged, null stays null, and a trailing '/' gives an empty string.
     */
    public String getFileName(String path) {
        if (path != null) {
            int index = path.lastIndexOf("/");
            if (index != -1) {
                path = path.substring(index + 1, path.length());
            }
        }
        return path;
    }

    /**
     * Both animations move the view by its own height over 3000 ms: slide_up_in goes from -1 (one
     * height above) to 0, and slide_up_out from 0 to -1. setFillAfter keeps the view at its end
     * position after the animation stops.
     */
    private void initAnimation() {
        slide_up_in = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        slide_up_in.setDuration(3000);
        slide_up_in.setFillAfter(true);

        slide_up_out = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1);
        slide_up_out.setDuration(3000);
        slide_up_out.setFillAfter(true);

        slide_up_in
                .setAnimationListener(new SlideInListener(this));
        slide_up_out
                .setAnimationListener(new SlideOutListener(this));

    }

    /**
     * Chooses the image view by showBannerStyle, so it must be called after the matching show
     * method has inflated that view.
     */
    public void networkSetSaveDataAndIcon(CrossRecommendData cData) {
        if (showBannerStyle == 0) {
            iv_banner_fix
                    .setScaleType(ImageView.ScaleType.FIT_XY);
            setInsertBitmap(cData.getGameIconUrl(), iv_banner_fix);
        } else if (showBannerStyle == 1) {
            iv_banner_slide
                    .setScaleType(ImageView.ScaleType.FIT_XY);
            setInsertBitmap(cData.getGameIconUrl(), iv_banner_slide);
        }
    }

    /**
     * Without a network, the bundled placeholder drawables are shown instead of the remote icon.
     */
    public void noNetworkSetObtainDataAndIcon() {
        if (showBannerStyle == 0) {
            iv_banner_fix
                    .setScaleType(ImageView.ScaleType.FIT_XY);
            iv_banner_fix.setImageResource(ResourceUtil.getDrawableId(
                    mContext, "xl_banner_normal"));
        } else if (showBannerStyle == 1) {
            iv_banner_slide
                    .setScaleType(ImageView.ScaleType.FIT_XY);
            iv_banner_slide.setImageResource(ResourceUtil.getDrawableId(
                    mContext, "slide_normal"));
        }
    }

    /**
     * Checks the network again and leaves the view unchanged when offline or when no ImageLoader
     * is available.
     */
    public void setInsertBitmap(String url, ImageView view) {
        if (NetworkUtil.isNetworkAvailable()) {
            ImageLoader imageLoader = ImageLoaderHolder.getInstance().getImageLoader();
            if (imageLoader != null) {
                imageLoader.displayImage(url, view);
            }
        }
    }

    /**
     * Tags that are not XLRecommendGameData are ignored. If startDownload returns false, the
     * download dialog is prepared and shown and the image runnable is posted; if it returns true,
     * the method ends there.
     */
    private void downloadGame(View v, boolean isFix) {
        if (!(v.getTag() instanceof XLRecommendGameData)) {
            return;
        }

        XLRecommendGameData gameData = (XLRecommendGameData) v.getTag();
        final ApkDownloader downloader = ApkDownloader.getInstance();
        int flags = DownloadFlags.FLAG_SLIDE;
        if(isFix){
            flags = DownloadFlags.FLAG_FIX;
        }
        if (!downloader.startDownload(mContext, gameData.getGameId(),
                gameData.getApkName(), gameData.getApkSize(),
                gameData.getPackageName(), gameData.getVersionCode(), flags)) {
            downloader.prepare(null, gameData, false);
            downloader.show(mContext);
            handlerImageViewPostDelayed();
        }
    }
}
