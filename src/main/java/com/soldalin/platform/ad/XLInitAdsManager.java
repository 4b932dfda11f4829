/*
 * Keeps the ad flow's shared state in static fields and in a singleton created through a holder
 * class. ready stores the activity, callback and orientation that gameInit and showAdsInit use
 * later, so it has to run first. gameInit takes cross-recommend data from XLADSinglePlatform, then
 * from the disk cache, and otherwise re-requests ads up to eight times. Showing ads puts up the
 * suspension view, resets the isShow preferences, chooses a notice, insert or ad dialog, and
 * flushes stored statistics. Downloaded game-box APK info is read from disk once into
 * dlInfoFileList and merged ahead of the online inserts.
 */
package com.soldalin.platform.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import com.soldalin.platform.ad.dialog.InsertDialog;
import com.soldalin.platform.ad.dialog.NoticeDialog;
import com.soldalin.platform.ad.display.AdsDisplayManager;
import com.soldalin.platform.ad.exit.AdDialogFactory;
import com.soldalin.platform.ad.suspend.SuspendHelper;
import com.soldalin.platform.gameplus.manager.GamePlusManager;
import com.soldalin.platform.gameplus.manager.listener.IGPDownloadCallbackListener;
import com.soldalin.platform.gameplus.mode.DownloadInfo;
import com.soldalin.platform.gameplus.statistics.StatisticsReporter;
import com.soldalin.platform.single.cache.model.LocationFileLoader;
import com.soldalin.platform.single.callback.IXLSDKCallBack;
import com.soldalin.platform.single.config.AppConfig;
import com.soldalin.platform.single.item.XLCrossRecommendData;
import com.soldalin.platform.single.item.ads.InsertGameData;
import com.soldalin.platform.single.shortcut.IconCreator;
import com.soldalin.platform.single.util.AdsFlowManager;
import com.soldalin.platform.single.util.DownloadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ****************************************************
 * 单机广告平台入口
 */
public class XLInitAdsManager {
	/**
	 * Cleared whenever initGamePlus runs.
	 */
	static List<DownloadInfo> downloadedInfoList = new ArrayList<DownloadInfo>();
	/**
	 * Filled on first use by isGamePlusDataValid and not reassigned once loaded, so later changes
	 * to the file are not picked up.
	 */
	private static List<DownloadInfo> dlInfoFileList;

	private static Activity mInitAct = null;
	private static IXLSDKCallBack mCallBack;
	private static boolean isLandFlag;

	private final Handler insertHandler = new InsertHandler(this);

	private XLInitAdsManager() {
	}

	/**
	 * Holder idiom: the JVM creates the manager the first time this nested class is touched, and
	 * class initialization guarantees that happens only once.
	 */
	private static class InstanceHolder {
		final static XLInitAdsManager manager = new XLInitAdsManager();
	}

	public static XLInitAdsManager getInstance() {
		return InstanceHolder.manager;
	}

	/**
	 * 初始化参数(闪屏上下文、接口回调、横竖屏标示)
	 */
	public static XLInitAdsManager getInstatceAndSetParam(Activity act,
														  IXLSDKCallBack iXlsdkCallBack, boolean isLandFlag) {
		InstanceHolder.manager.ready(act, iXlsdkCallBack, isLandFlag);
		return InstanceHolder.manager;
	}

	private int checkCount;

	/**
	 * 展示cms数据，没有数据时重新请求
	 */
	public void gameInit() {
		// Data already held by XLADSinglePlatform comes first, then the disk cache; finish is
		// called after either one is shown.
		XLCrossRecommendData cms = XLADSinglePlatform.getInstance().getXlCrossRecommendData();
		if (cms != null) {
			showAdsInit(cms, isLandFlag);
			AdsFlowManager.getInstance().finish();
		} else {
			XLCrossRecommendData cachedCms = getLocationFileData();
			if (cachedCms != null) {
				showAdsInit(cachedCms, isLandFlag);
				AdsFlowManager.getInstance().finish();
			} else {
				// checkCount starts at 0, so eight re-requests are made (counts 0 to 7), and the
				// ninth call that finds no data calls finish instead.
				if (checkCount < 8) {
					AdsFlowManager.getInstance().requestAds(mInitAct, mCallBack, isLandFlag);
					checkCount++;
				} else {
					AdsFlowManager.getInstance().finish();
				}
			}
		}
	}

	public Handler getInsertHandler() {
		return insertHandler;
	}

	/**
	 * 获取cms缓存数据
	 */
	public XLCrossRecommendData getLocationFileData() {
		LocationFileLoader locationFileLoader = (LocationFileLoader) DownloadHelper
				.readObject(DownloadHelper.CMS_DIR,
						DownloadHelper.CMS_FILE);
		// A null read and a loader without data both give null.
		if (locationFileLoader == null) {
			return null;
		}

		XLCrossRecommendData crossRecommendData = locationFileLoader.getCrossRecommendData();
		if (crossRecommendData == null) {
			return null;
		}
		return crossRecommendData;
	}

	/**
	 * 初始化接入单机包游戏盒子sdk
	 */
	public void initGamePlus(Application application) {
		if (downloadedInfoList != null && downloadedInfoList.size() > 0)
			downloadedInfoList.clear();
		GamePlusManager.getInstance().init(application, "BMG_OFFLINE", AppConfig.GAMEPLUS_PARAM);
		// The download listener is registered right after init, so game-box download events reach
		// GpDownloadCallback with this manager.
		GamePlusManager.getInstance().setDownloadCallbackListener(igpDownloadCallbackListener);
	}

	public void ready(Activity act, IXLSDKCallBack iXlsdkCallBack, boolean isLand) {
		// A call with either argument null is ignored, and the earlier activity, callback and
		// orientation stay in place.
		if (act == null || iXlsdkCallBack == null)
			return;
		mInitAct = act;
		mCallBack = iXlsdkCallBack;
		isLandFlag = isLand;
	}

	/**
	 * 添加桌面快捷方式
	 */
	final void addDesktopIcon(List<DownloadInfo> infoList) {
		// Entries already installed at this version code or newer, or whose APK icon can't be
		// read, are skipped, so only pending APKs get a shortcut.
		if (infoList == null || infoList.size() <= 0) {
			return;
		}
		for (int i = 0; i < infoList.size(); i++) {
			DownloadInfo info = infoList.get(i);
			String apkName = info.getApkName();
			String apkPath = info.getApkPath();
			String apkPkgName = info.getPackageName();
			int apkVersionCode = info.getVersionCode();
			boolean installed = DownloadHelper
					.isInstalled(mInitAct, apkPkgName, apkVersionCode);
			Drawable icon = installed ? null : getApkIcon(mInitAct, apkPath);
			if (icon != null) {
				Bitmap bitmap = drawableToBitmap(icon);
				IconCreator.createShortcut(mInitAct, apkName, apkPath, bitmap);
			}
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Intrinsic sizes are -1 for drawables without a fixed size, and createBitmap rejects
		// sizes that are not positive, so this needs a drawable with a size, such as an app icon.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Drawables that are not opaque get ARGB_8888 to keep alpha; opaque ones use RGB_565,
		// which takes two bytes per pixel instead of four.
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Drawable getApkIcon(Context context, String apkPath) {
		Drawable icon = null;
		PackageManager packageManager = context.getPackageManager();
		// Parses an APK file that need not be installed; the result is null if the archive cannot
		// be parsed.
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
		if (packageInfo != null) {
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			// Pointing both source paths at the archive lets loadIcon read the icon from the APK's
			// own resources instead of an installed package.
			appInfo.sourceDir = apkPath;
			appInfo.publicSourceDir = apkPath;
			try {
				icon = appInfo.loadIcon(packageManager);
			} catch (OutOfMemoryError e) {
				Log.e("ApkIconLoader", e.toString());
			}
		}
		return icon;
	}

	/**
	 * 展示悬浮位和广告位，并上报缓存的统计
	 */
	public void showAdsInit(XLCrossRecommendData cms, boolean
							   isLand) {
		// 显示悬浮位
		if (cms.getCommonGamesList() != null
				&& cms.getCommonGamesList().size() != 0) {
			// Only shown when the common games list is not empty.
			SuspendHelper.getInstance().showSuspension(mInitAct, cms);
		}

		// 重置isShow标示
		initSetSharedPreferences();

		// 显示广告位
		showAdsOrNoticeViewDialog(mInitAct, cms, mCallBack, isLand);

		// 刷新联网log
		refreshStatisticsLog(cms);
	}

	/**
	 * 重置isShow标示
	 */
	private void initSetSharedPreferences() {
		// Each write is committed on its own and synchronously; isBanShowFinish set to true is
		// what lets XLADSinglePlatform.bdgamePause show a pause ad.
		SharedPreferences sp = mInitAct.getSharedPreferences("isShow", Context.MODE_PRIVATE);
		sp.edit().putBoolean("isBanShowFinish", true).commit();
		sp.edit().putBoolean("isBannerViewShow", true).commit();
		sp.edit().putBoolean("isInsertView", false).commit();
	}

	/**
	 * 把需要旁路统计的参数发给联网
	 */
	private void refreshStatisticsLog(XLCrossRecommendData cms) {
		Map<String, String> statisticsMap = (HashMap<String, String>)
				DownloadHelper.readObject(DownloadHelper.STATISTICS_DIR,
						DownloadHelper.DOWNLOAD_STATISTICS_FILE);
		if (statisticsMap != null) {
			// download_num holds comma-separated game ids, and each id sends one install_num
			// report; for example, "12,34" sends two.
			String downloadedNum = statisticsMap.get("download_num");
			if (downloadedNum != null && downloadedNum.length() > 0) {
				String downloadedArrays[] = downloadedNum.split(",");
				for (String gameId : downloadedArrays) {
					StatisticsReporter.report("install_num", gameId,
							"", 1);
				}
			}
			// The file is deleted after reading, even when the entry was empty, so the same ids
			// are not reported again on the next start.
			DownloadHelper.deleteObject(DownloadHelper.STATISTICS_DIR,
					DownloadHelper.DOWNLOAD_STATISTICS_FILE);
		}

		Map<String, Integer> offlineStatisticsMap = (HashMap<String, Integer>)
				DownloadHelper.readObject(DownloadHelper.STATISTICS_DIR,
						DownloadHelper.INSTALL_STATISTICS_FILE);
		if (offlineStatisticsMap != null) {
			Integer installNum = offlineStatisticsMap.get("install_num");
			if (installNum != null) {
				// The post-decrement sends exactly installNum reports with an empty game id: a
				// stored 3 sends three, and zero or a negative value sends none.
				while (installNum-- > 0) {
					StatisticsReporter.report("install_num",
							"", "", 1);
				}
			}
			DownloadHelper.deleteObject(DownloadHelper.STATISTICS_DIR,
					DownloadHelper.INSTALL_STATISTICS_FILE);
		}
	}

	/**
	 * 根据游戏盒子是否有数据，选择展示公告或者广告
	 */
	public void showAdsOrNoticeViewDialog(Activity act, XLCrossRecommendData cms, IXLSDKCallBack iXlsdkCallBack, boolean isLand) {
		// Called first because it also loads dlInfoFileList, which the branches below read.
		boolean gamePlusDataVaild = isGamePlusDataValid();

		// The order is notice, then online inserts merged with game-box entries, then the first
		// downloaded game-box APK if it is not installed, then plain ads, and only the first match
		// is used. Without a notice, getAdsGameData must be non-null.
		if (cms.getNoticeGameData() != null) {
			new NoticeDialog(act, cms.getNoticeGameData(), isLand);
			AdsDisplayManager.getInstance().show(act, cms, "init", isLand);
		} else {
			if (cms.getAdsGameData().getInsertList() != null
					&& cms.getAdsGameData().getInsertList().size() > 0) {
				AdDialogFactory.insertDialog = new InsertDialog(act,
						getInsertsData(act, cms, dlInfoFileList, gamePlusDataVaild), isLand);
				AdsDisplayManager.getInstance().show(act, cms, "init", isLand);
			} else if (gamePlusDataVaild && dlInfoFileList != null && dlInfoFileList.size() > 0 && !
					DownloadHelper.isInstalled(act,
							dlInfoFileList.get(0).getPackageName(),
							dlInfoFileList.get(0).getVersionCode())) {
				AdDialogFactory.insertDialog = new InsertDialog(act, getGPInsertsData(dlInfoFileList), isLand);
				AdsDisplayManager.getInstance().show(act, cms, "init", isLand);
			} else {
				if (cms.getAdsGameData().getAdsList() != null
						&& cms.getAdsGameData().getAdsList().size() > 0) {
					AdsDisplayManager.getInstance().show(act, cms, "init", isLand);
				}
			}
		}

		// The success message goes out whichever branch ran, even if nothing was shown.
		if (iXlsdkCallBack != null) {
			iXlsdkCallBack.onResponse("Init Ad: success!!!");
		}
	}

	/**
	 * 根据游戏盒子是否有数据，选择展示的广告
	 */
	public void showAdsViewDialog(Activity act, XLCrossRecommendData cms, IXLSDKCallBack
			iXlsdkCallBack, boolean isLand) {
		boolean gamePlusDataVaild = isGamePlusDataValid();

		// Same choice as the init path without the notice. Here the insert branches only build the
		// InsertDialog and store it in AdDialogFactory.insertDialog; only the plain-ads branch
		// calls AdsDisplayManager, with the "pause" tag.
		if (cms.getAdsGameData().getInsertList() != null
				&& cms.getAdsGameData().getInsertList().size() > 0) {
			AdDialogFactory.insertDialog = new InsertDialog(act, getInsertsData(act, cms, dlInfoFileList,
					gamePlusDataVaild), isLand);
		} else if (gamePlusDataVaild && dlInfoFileList != null && dlInfoFileList.size() > 0 && !
				DownloadHelper.isInstalled(act, dlInfoFileList.get(0).getPackageName(), dlInfoFileList.get(0).getVersionCode())) {
			AdDialogFactory.insertDialog = new InsertDialog(act, getGPInsertsData(dlInfoFileList), isLand);
		} else {
			if (cms.getAdsGameData().getAdsList() != null
					&& cms.getAdsGameData().getAdsList().size() > 0) {
				AdsDisplayManager.getInstance().show(act, cms, "pause", isLand);
			}
		}

		if (iXlsdkCallBack != null) {
			iXlsdkCallBack.onResponse("Pause : success!!!");
		}
	}

	/**
	 * 游戏盒子是否有效
	 */
	private boolean isGamePlusDataValid() {
		boolean gamePlusDataVaild = false;
		// Validity is judged only from the first entry's APK path. A null read leaves the list
		// null and the result false, so the next call tries the file again.
		if (dlInfoFileList == null) {
			dlInfoFileList = (List<DownloadInfo>) DownloadHelper.readObject
					(DownloadHelper.GAMEPLUS_DIR, DownloadHelper.DOWNLOAD_INFO_FILE);
			if (dlInfoFileList != null) {
				gamePlusDataVaild = GamePlusManager.getInstance().isApkValid(dlInfoFileList.get(0).getApkPath());
			}
		} else {
			gamePlusDataVaild = GamePlusManager.getInstance().isApkValid(dlInfoFileList.get(0).getApkPath());
		}
		return gamePlusDataVaild;
	}

	/**
	 * 获取游戏盒子数据
	 */
	private List<InsertGameData> getGPInsertsData(List<DownloadInfo> dlInfoFileList) {
		// Converts every entry, including installed ones; both callers check only the first entry
		// before calling.
		List<InsertGameData> insertsList = new ArrayList<InsertGameData>();
		for (int i = 0; i < dlInfoFileList.size(); i++) {
			DownloadInfo downloadInfo = dlInfoFileList.get(i);
			insertsList.add(setCommonInsertData(downloadInfo));
		}
		return insertsList;
	}

	/**
	 * 获取在线与游戏盒子合并之后的数据
	 */
	private List<InsertGameData> getInsertsData(Context act, XLCrossRecommendData cms, List<DownloadInfo> dlInfoFileList,
												boolean gamePlusDataVaild) {
		List<InsertGameData> insertsList = new ArrayList<>();
		List<InsertGameData> offlineInserts = new ArrayList<>();
		if (dlInfoFileList != null && dlInfoFileList.size() > 0) {
			for (int i = 0; i < dlInfoFileList.size(); i++) {
				DownloadInfo downloadInfo = dlInfoFileList.get(i);
				if (gamePlusDataVaild && !DownloadHelper.isInstalled(act,
						downloadInfo.getPackageName(),
						downloadInfo.getVersionCode())) {
					// For each online insert with a different game id, the download is added
					// again, so copies pile up. On reaching an online insert with the same id, all
					// offline copies of that id are removed and the scan stops. Example: with
					// online [A,B], download C is added twice; download A matches the first insert
					// and adds nothing.
					for (int k = 0; k < cms.getAdsGameData().getInsertList()
							.size(); k++) {
						InsertGameData gameData = cms.getAdsGameData().getInsertList()
								.get(k);
						if (!downloadInfo.getGameId().equals(gameData.getGameId())) { //去除重复
							offlineInserts.add(setCommonInsertData(downloadInfo));
						} else {
							for (int r = offlineInserts.size() - 1; r >= 0; r--) {
								if (offlineInserts.get(r).getGameId().equals(downloadInfo.getGameId()))
									offlineInserts.remove(r);
							}
							break;
						}
					}
					//去重复（offline）
					if (offlineInserts != null && offlineInserts.size() > 0) {
						// Keeps the first entry for each game id, scanning later positions from
						// the end so that removals do not shift indexes not yet visited.
						for (int j = 0; j < offlineInserts.size() - 1; j++) {
							for (int z = offlineInserts.size() - 1; z > j; z--) {
								if (offlineInserts.get(z).getGameId().equals(offlineInserts.get(j).getGameId()))
									offlineInserts.remove(z);
							}
						}
					}
					if (offlineInserts != null && offlineInserts.size() > 0) {
						// Rebuilt on each pass from the offline entries gathered so far, so the
						// final list is all remaining offline entries followed by every online
						// insert; online [A,B] with download C gives [C,A,B].
						insertsList = new ArrayList<>();
						for (int j = 0; j < offlineInserts.size(); j++) {
							InsertGameData gameData = offlineInserts.get(j);
							insertsList.add(gameData);
						}

						for (int n = 0; n < cms.getAdsGameData().getInsertList()
								.size(); n++) {
							InsertGameData gameData = cms.getAdsGameData().getInsertList()
									.get(n);
							insertsList.add(gameData);
						}

					} else {
						// Here and in the other fallbacks, the cms list object itself is returned,
						// not a copy.
						insertsList = cms.getAdsGameData().getInsertList();
					}
				} else if (offlineInserts.isEmpty()) {
					insertsList = cms.getAdsGameData().getInsertList();
				}
			}
		} else {
			insertsList = cms.getAdsGameData().getInsertList();
		}

		return insertsList;
	}

	/**
	 * Builds an insert entry from download info, with empty extra info and source type -1; the
	 * file size becomes its decimal string.
	 */
	private InsertGameData setCommonInsertData(DownloadInfo downloadInfo) {
		InsertGameData gameData = new InsertGameData();
		gameData.setIconUrl(downloadInfo.getIconUrl());
		gameData.setDownloadUrl(downloadInfo.getDownloadUrl());
		gameData.setName(downloadInfo.getApkName());
		gameData.setGameId(downloadInfo.getGameId());
		gameData.setDescription(downloadInfo.getDescription());
		gameData.setFileSize(String.valueOf(downloadInfo.getFileSize()));
		gameData.setVersionName(downloadInfo.getVersionName());
		gameData.setPackageName(downloadInfo.getPackageName());
		gameData.setExtraInfo("");
		gameData.setSourceType(-1);
		return gameData;
	}

	/**
	 * 游戏盒子下载回调
	 */
	IGPDownloadCallbackListener igpDownloadCallbackListener = new GpDownloadCallback(this);

	/**
	 * 获取游戏盒子gameid
	 */
	private String getStatisticsGamesId(XLCrossRecommendData cms) {
		// Joins the ids with commas, taking them from the common games list or, if that is empty,
		// from the pointer list; ids 7 and 9 give "7,9", and two empty lists give an empty string.
		StringBuilder stringBuilder = new StringBuilder();
		if (!cms.getCommonGamesList().isEmpty()) {
			for (int i = 0; i < cms.getCommonGamesList().size(); i++) {
				if (i != 0) {
					stringBuilder.append(",");
				}
				stringBuilder.append(cms.getCommonGamesList().get(i).getGameId());
			}
		} else if (!cms.getPointerGameData().isEmpty()) {
			for (int i = 0; i < cms.getPointerGameData().size(); i++) {
				if (i != 0) {
					stringBuilder.append(",");
				}
				stringBuilder.append(cms.getPointerGameData().get(i).getGameId());
			}
		}

		return stringBuilder.toString();
	}
}
