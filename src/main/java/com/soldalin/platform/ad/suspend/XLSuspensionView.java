/*
 * Shows recommended games inside a floating window, either as two tabbed lists (a recent tab and a
 * quality tab) that load more pages as the user scrolls, or as a ViewPager of four-game pages
 * built by a background task. The layout must be inflated first, because onFinishInflate creates
 * the inflater and the single progress footer that addListView and the scroll listener later
 * attach to both lists. addListView seeds the first list from the recommendation data,
 * ScrollListener shows the footer and sends next-page requests through netListener, and
 * refreshCurrentView appends a returned page to the active tab's static list. Row buttons and
 * pager icons start downloads through ApkDownloader, which either handles the game itself or is
 * prepared and then shown as a tip or dialog.
 */
package com.soldalin.platform.ad.suspend;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldalin.platform.ad.manager.ApkDownloader;
import com.soldalin.platform.ad.manager.ClickThrottle;
import com.soldalin.platform.ad.manager.ImageLoaderHolder;
import com.soldalin.platform.gameplus.api.CommonParams;
import com.soldalin.platform.gameplus.api.GameListApi;
import com.soldalin.platform.gameplus.statistics.StatisticsReporter;
import com.soldalin.platform.single.config.AppConfig;
import com.soldalin.platform.single.item.XLCrossRecommendData;
import com.soldalin.platform.single.item.XLRecommendGameData;
import com.soldalin.platform.single.net.BaseWindow;
import com.soldalin.platform.single.net.NetworkUtil;
import com.soldalin.platform.single.net.RequestManager;
import com.soldalin.platform.single.util.DownloadFlags;
import com.soldalin.platform.single.util.DownloadHelper;
import com.soldalin.platform.single.util.Logger;
import com.soldalin.platform.single.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class XLSuspensionView extends LinearLayout implements View.OnClickListener {

    /**
     * Layout used by getGameItemView for each game cell on a pager page.
     */
    private static final String GAME_ITEM_LAYOUT_STRING = "xl_recommend_game_item";
    /**
     * 最近
     */
    private static final int SUSPENSION_WINDOW_NEW = 0;
    /**
     * 精品
     */
    private static final int SUSPENSION_WINDOW_GOOD = 1;
    /**
     * Drawable names for the page indicator dots, swapped by PageChangeListener when the page
     * changes.
     */
    private final String SUSPENSION_CIRCLE_NORMAL = "xl_suspension_circle_normal";
    private final String SUSPENSION_CIRCLE_SELECTED = "xl_suspension_circle_selected";
    /**
     * Lists for the recent and quality tabs. changeBtColor shows one and hides the other, so only
     * one is visible at a time.
     */
    protected ListView suspensionLv;
    protected ListView suspensionLv2;
    LinearLayout loadSuspension2;
    /**
     * While true, ScrollListener measures every row to learn whether the rows fill the list. It is
     * cleared once they do and nothing in this class sets it back, so both lists share the one
     * result.
     */
    private boolean isComputeHeight = true;
    private int lvBottom;
    private SuspensionAdapter suspensionAdapter;
    private LayoutInflater mInfalter;
    /**
     * Set in init to rgb(31, 140, 248) and used as the text colour of the selected tab button.
     */
    private int blue;
    /**
     * Defaults to 1 and is replaced by the data's suspend show type. onClick passes it to
     * prepareDownload.
     */
    private int mPageType = 1;
    private Button newGameBt, goodGameBt;
    /**
     * Collects the icon of every pager cell built by getGameItemView. It only grows.
     */
    List<ImageView> suspensionIconList;
    SuspensionAdapter suspensionAdapter2;
    /**
     * One footer view, created once in footerView and added to both lists. Its visibility,
     * together with loadBar's, is what shows or hides the loading spinner.
     */
    LinearLayout progressLayout = null;
    ProgressBar loadBar = null;
    private int lvHeight;
    private XLCrossRecommendData mData;
    private SuspensionWindow window;
    Context mContext;
    /**
     * One item listener shared by both tab lists.
     */
    private AdapterView.OnItemClickListener itemListener = new ItemClickListener(this);
    /**
     * Static, so every instance shares them. addListView replaces the first one, and
     * refreshCurrentView appends result pages to whichever matches the active tab.
     */
    public static List<XLRecommendGameData> suspensionList1;
    public static List<XLRecommendGameData> suspensionList2;

    Logger mLog;

    /**
     * Selects the active tab. 0 means the recent tab and any other value the quality tab. It
     * decides which list addFooterView, refreshCurrentView and the scroll paging act on.
     */
    protected int suspensionFlag;

    /**
     * Inflation constructor. The inflater and footer do not exist yet; they are built later in
     * onFinishInflate.
     */
    public XLSuspensionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        suspensionIconList = new ArrayList<ImageView>();
        mContext = context;
        mLog = Logger.getLogger(XLSuspensionView.class.getSimpleName());
    }

    /**
     * Shows the loading footer on the active tab's list, but only while the network is up and that
     * tab still has data to load. The list whose scroll produced the call is used only for the
     * position check; the list to change is picked by suspensionFlag.
     */
    private void addFooterView(AbsListView listAb) {
        if (NetworkUtil.isNetworkAvailable()) {
            try {
                // The footer is handled only when its own row is the last visible position of the
                // scrolled list.
                if (listAb.getPositionForView(progressLayout) == listAb.getLastVisiblePosition()) {
                    if (suspensionFlag == SUSPENSION_WINDOW_NEW) {
                        if (suspensionLv.getFooterViewsCount() == 0 && !isAllData1) {
                            suspensionLv.addFooterView(progressLayout);
                            progressLayout.setVisibility(View.VISIBLE);
                            loadBar.setVisibility(View.VISIBLE);
                        } else if (suspensionLv.getFooterViewsCount() > 0 && !isAllData1) {
                            progressLayout.setVisibility(View.VISIBLE);
                            loadBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (suspensionLv2.getFooterViewsCount() == 0 && !isAllData2) {
                            suspensionLv2.addFooterView(progressLayout);
                            progressLayout.setVisibility(View.VISIBLE);
                            loadBar.setVisibility(View.VISIBLE);
                        } else if (suspensionLv2.getFooterViewsCount() > 0 && !isAllData2) {
                            progressLayout.setVisibility(View.VISIBLE);
                            loadBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (suspensionFlag == SUSPENSION_WINDOW_NEW) {
                    if (suspensionLv.getFooterViewsCount() == 0 && !isAllData1) {
                        suspensionLv.addFooterView(progressLayout);
                        progressLayout.setVisibility(View.VISIBLE);
                        loadBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (suspensionLv2.getFooterViewsCount() == 0 && !isAllData2) {
                        suspensionLv2.addFooterView(progressLayout);
                        progressLayout.setVisibility(View.VISIBLE);
                        loadBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Gives the chosen tab the pressed background and blue text and makes its list visible. The
     * other tab gets the normal background and white text, and its list is hidden (GONE).
     */
    final void changeBtColor(int tag) {
        if (tag == SUSPENSION_WINDOW_NEW) {
            newGameBt.setBackgroundResource(ResourceUtil.getDrawableId(mContext,
                    "xl_suspension_item_left_press"));
            newGameBt.setTextColor(blue);
            suspensionLv.setVisibility(View.VISIBLE);
            suspensionLv2.setVisibility(View.GONE);
            goodGameBt.setBackgroundResource(ResourceUtil.getDrawableId(mContext,
                    "xl_suspension_item_right_normal"));
            goodGameBt.setTextColor(Color.WHITE);
        } else {
            goodGameBt.setBackgroundResource(ResourceUtil.getDrawableId(mContext,
                    "xl_suspension_item_right_press"));
            goodGameBt.setTextColor(blue);
            suspensionLv2.setVisibility(View.VISIBLE);
            suspensionLv.setVisibility(View.GONE);
            newGameBt.setBackgroundResource(ResourceUtil.getDrawableId(mContext,
                    "xl_suspension_item_left_normal"));
            newGameBt.setTextColor(Color.WHITE);
        }
    }

    /**
     * 将字符串解析为整数并换算为以万为单位，解析失败返回0
     */
    private int convertStr2Num(String str) {
        int result = 0;
        try {
            result = Integer.parseInt(str);
            // Integer division drops the remainder: "123456" gives 12, and any value below 10000
            // gives 0, the same result as a parse failure.
            result = result / 10000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Download path without the statistics event; it ends with a tip rather than a dialog.
     */
    final void downloadApk(XLRecommendGameData gameData) {
        downloadApk(gameData, false);
    }

    /**
     * Does nothing for null data or while ClickThrottle reports a throttled click. Otherwise it
     * hides the window first, and only when tryDownload returns false does it prepare the download
     * and show UI for it.
     */
    private void downloadApk(XLRecommendGameData gameData, boolean isSuspension2) {

        if (gameData != null) {
            if (!ClickThrottle.isThrottled()) {
                window.hide();
                ApkDownloader downloader = ApkDownloader.getInstance();
                if (!downloader.tryDownload(mContext, gameData.getGameId(), gameData.getApkName(),
                        gameData.getApkSize(), gameData.getPackageName(), gameData.getVersionCode(), DownloadFlags.SUSPEND_DOWNLOAD_FLAG)) {
                    downloader.prepareDownload(window, gameData, false);
                    // In this class only DownloadClickListener, the list row button, passes true;
                    // that path reports an event and shows a dialog instead of a tip.
                    if (isSuspension2) {
                        StatisticsReporter.reportEvent("statistics_suspend2_download", "", "", 1);
                        downloader.showDownloadDialog(mContext);
                    } else {
                        downloader.showDownloadTip(mContext);
                    }
                }
            }
        }
    }

    /**
     * Inflated with no parent so the same view can be added later as a footer to both lists. It
     * must run before addListView, which attaches it.
     */
    private void footerView() {
        progressLayout = (LinearLayout) mInfalter.inflate(
                ResourceUtil.getLayoutId(mContext, "xl_suspension_progress_load"), null);
        loadBar = (ProgressBar) progressLayout.findViewById(ResourceUtil.getViewId(mContext,
                "xl_loadingImageView"));
    }

    /**
     * Builds one pager cell: inflates the item layout, sets the game name as the title and records
     * the icon in suspensionIconList.
     */
    final View getGameItemView(XLRecommendGameData item) {
        View view = mInfalter.inflate(ResourceUtil.getLayoutId(mContext, GAME_ITEM_LAYOUT_STRING), null);
        ImageView imageView = (ImageView) view.findViewById(ResourceUtil.getViewId(mContext,
                "xl_recommend_game_icon"));
        TextView textView = (TextView) view.findViewById(ResourceUtil.getViewId(mContext,
                "xl_recommend_game_title"));
        TextView numTv = (TextView) view.findViewById(ResourceUtil.getViewId(mContext,
                "xl_recommend_game_num_tv"));
        suspensionIconList.add(imageView);
        textView.setText(item.getGameName());
        return view;
    }

    /**
     * Runs from onFinishInflate. It fills the tab colour, the inflater and the footer that later
     * methods depend on.
     */
    private void init() {
        blue = Color.rgb(31, 140, 248);
        mInfalter = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView();
    }

    /**
     * Finds the two tab buttons and gives each its own click handler bound to this view.
     */
    private void initSuspensionView2() {
        newGameBt = (Button) findViewById(ResourceUtil.getViewId(mContext, "xl_suspension_new_bt"));
        goodGameBt = (Button) findViewById(ResourceUtil.getViewId(mContext, "xl_suspension_good_bt"));
        goodGameBt.setOnClickListener(new GoodGameClick(this));
        newGameBt.setOnClickListener(new NewGameClick(this));
    }

    /**
     * Appends a result page to the active tab's static list, removes the shared footer from that
     * tab's list, and notifies the adapter. The adapter wraps the same list object, so the new
     * rows appear after the notify.
     */
    final void refreshCurrentView(List<XLRecommendGameData> result) {
        if (suspensionFlag == SUSPENSION_WINDOW_NEW) {
            suspensionList1.addAll(result);
            suspensionLv.removeFooterView(progressLayout);
            suspensionAdapter.notifyDataSetChanged();
        } else {
            suspensionList2.addAll(result);
            suspensionLv2.removeFooterView(progressLayout);
            suspensionAdapter2.notifyDataSetChanged();
        }

    }

    /**
     * Always asks for page mPageNum1 of list type 1, the recent tab's counter. With no network it
     * hides the footer so no spinner is left showing.
     */
    private void requestData() {
        if (NetworkUtil.isNetworkAvailable()) {
            RequestManager.getInstance().sendRequest(GameListApi.getInstance().getGameList(1, mPageNum1),
                    netListener, CommonParams.getParams());
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after inflation because requestData and the footer calls use progressLayout. The
     * footer is added before setAdapter, which keeps this working on platform versions that reject
     * footers added after the adapter is set.
     */
    public void addListView(SuspensionWindow suspensionWindow, XLCrossRecommendData result) {
        window = suspensionWindow;
        initSuspensionView2();
        suspensionList1 = result.getCommonGamesList();
        if (suspensionList1 == null) {
            suspensionList1 = new ArrayList<XLRecommendGameData>();
        }
        // A short first page triggers an extra request right away. The threshold is 3 games when
        // suspensionType is 0 and 5 games otherwise. A missing list, kept as an empty one, also
        // triggers the request.
        if (AppConfig.suspensionType == 0) {
            if (suspensionList1 == null || suspensionList1.size() < 3) {
                requestData();
            }
        } else {
            if (suspensionList1 == null || suspensionList1.size() < 5) {
                requestData();
            }
        }
        // Display type kept for later download calls from onClick.
        mPageType = result.getSuspendShowType();
        suspensionLv = (ListView) findViewById(ResourceUtil.getViewId(mContext, "xl_suspension_item_lv"));
        suspensionLv2 = (ListView) findViewById(ResourceUtil.getViewId(mContext, "xl_suspension_item_lv2"));
        suspensionAdapter = new SuspensionAdapter(suspensionList1);
        // The footer is attached but hidden, so the list starts without a spinner until scrolling
        // reveals it.
        suspensionLv.addFooterView(progressLayout);
        progressLayout.setVisibility(View.GONE);
        suspensionLv.setAdapter(suspensionAdapter);
        lvHeight = suspensionLv.getHeight();
        lvBottom = suspensionLv.getBottom();
        // One ScrollListener serves both lists. It uses suspensionFlag, not the list argument, to
        // decide which tab to page.
        ScrollListener listener = new ScrollListener();
        suspensionLv.setOnScrollListener(listener);
        suspensionLv.setOnItemClickListener(itemListener);
        suspensionLv2.setOnItemClickListener(itemListener);
        // The same footer instance is attached to the second list too. Only the active tab's list
        // is visible at a time.
        suspensionLv2.addFooterView(progressLayout);
        suspensionLv2.setOnScrollListener(listener);
        // Starts on the recent tab.
        changeBtColor(SUSPENSION_WINDOW_NEW);
    }

    /**
     * Reacts only to views with the icon id that carry an XLRecommendGameData tag. Unlike
     * downloadApk, it skips the throttle check, leaves the window visible and passes mPageType to
     * prepareDownload.
     */
    @Override
    public void onClick(View v) {
        int iconId = ResourceUtil.getViewId(mContext, "xl_recommend_game_icon");
        if (v.getId() == iconId) {
            Object obj = v.getTag();
            if (obj instanceof XLRecommendGameData) {
                XLRecommendGameData gameData = (XLRecommendGameData) obj;
                ApkDownloader downloader = ApkDownloader.getInstance();
                if (!downloader.tryDownload(mContext, gameData.getGameId(), gameData.getApkName(),
                        gameData.getApkSize(), gameData.getPackageName(), gameData.getVersionCode(), DownloadFlags.SUSPEND_CLICK_FLAG)) {
                    downloader.prepareDownload(window, gameData, false, mPageType);
                    downloader.showDownloadTip(mContext);
                }
            }
        }
    }

    /**
     * Child views exist once inflation finishes, so the inflater and footer are built here rather
     * than in the constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    /**
     * Splits the games into pages of four, rounding up: 10 games give 2 + 1 = 3 pages, 8 give 2,
     * and none give 0. The pages are then built by PagerBuildTask. This overload also stores the
     * window used by later downloads.
     */
    public void setup(SuspensionWindow suspension, XLCrossRecommendData data) {
        window = suspension;
        mData = data;
        ViewPager pager = (ViewPager) findViewById(ResourceUtil.getViewId(mContext, "xl_suspension_vp"));
        if (mData != null) {
            mPageType = mData.getSuspendShowType();
            List<XLRecommendGameData> gameList = mData.getCommonGamesList();
            int gameNumber = gameList.size();
            int pageNumber = gameNumber / 4 + (gameNumber % 4 > 0 ? 1 : 0);
            PagerBuildTask postData = new PagerBuildTask(this, pageNumber, gameNumber, gameList, pager);
            postData.execute();
        }
    }

    /**
     * Same paging arithmetic as the other setup, but it uses PagerBuildTaskAlt and leaves the
     * stored window unchanged.
     */
    public void setup(XLCrossRecommendData data) {
        mData = data;
        ViewPager pager = (ViewPager) findViewById(ResourceUtil.getViewId(mContext, "xl_suspension_vp"));
        if (mData != null) {
            mPageType = mData.getSuspendShowType();
            List<XLRecommendGameData> gameList = mData.getCommonGamesList();
            int gameNumber = gameList.size();
            int pageNumber = gameNumber / 4 + (gameNumber % 4 > 0 ? 1 : 0);
            PagerBuildTaskAlt postData = new PagerBuildTaskAlt(this, pageNumber, gameNumber, gameList, pager);
            postData.execute();
        }

    }

    /*****下载postion游戏*************************/
    private class DownloadClickListener implements OnClickListener {
        private XLRecommendGameData gameData = null;

        public DownloadClickListener(XLRecommendGameData game) {
            gameData = game;
        }

        public void onClick(View view) {
            downloadApk(gameData, true);
        }
    }

    /**
     * Pages more data as the user reaches the bottom of either list.
     */
    private class ScrollListener implements AbsListView.OnScrollListener {
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // True when the last row is on screen, for example first 5 plus 4 visible equals a
            // total of 9.
            if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                // Sums the heights of all rows, each drawn fresh through the adapter and measured
                // unconstrained. Once the rows are at least as tall as the list, measuring stops
                // for good; until then the footer is not shown from scrolling.
                if (isComputeHeight) {
                    int height = absListView.getHeight();
                    ListAdapter adapter = absListView.getAdapter();
                    int totalHeight = 0;
                    if (adapter != null) {
                        for (int i = 0, len = adapter.getCount(); i < len; i++) {
                            View item = adapter.getView(i, null, absListView);
                            item.measure(0, 0);
                            totalHeight += item.getMeasuredHeight();
                        }
                    }
                    if (totalHeight >= height) {
                        isComputeHeight = false;
                    }
                }

                if (!isComputeHeight) {
                    addFooterView(absListView);
                }

            }
        }

        /**
         * Only the idle state does any work. It shows the footer, then either reports that
         * everything is loaded or requests the next page.
         */
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    addFooterView(absListView);
                    if (suspensionFlag == SUSPENSION_WINDOW_NEW) {
                        lastPosition1 = suspensionLv.getLastVisiblePosition();
                        // getCount includes the footer when it is attached. With 10 games and a
                        // footer the count is 11, so a last visible position of 10 counts as the
                        // end.
                        if (lastPosition1 >= suspensionLv.getCount() - 1) {
                            if (isAllData1) {
                                Toast.makeText(mContext, "已加载全部最新游戏", Toast.LENGTH_SHORT).show();
                                if (suspensionLv.getFooterViewsCount() > 0) {
                                    suspensionLv.removeFooterView(progressLayout);
                                }
                            } else {
                                // The static counter is raised before the request, so the next
                                // page is asked for, and the value carries over to later
                                // instances.
                                mPageNum1++;
                                RequestManager.getInstance().sendRequest(
                                        GameListApi.getInstance().getGameList(1, mPageNum1), netListener,
                                        CommonParams.getParams());
                            }
                        }
                    } else {
                        lastPosition2 = suspensionLv2.getLastVisiblePosition();
                        // The second tab also checks its list for null before paging.
                        if (suspensionList2 != null && lastPosition2 >= suspensionLv2.getCount() - 1) {
                            if (isAllData2) {
                                Toast.makeText(mContext, "已加载全部热门游戏", Toast.LENGTH_SHORT).show();
                                if (suspensionLv2.getFooterViewsCount() > 0) {
                                    suspensionLv2.removeFooterView(progressLayout);
                                }
                            } else {
                                mPageNum2++;
                                RequestManager.getInstance().sendRequest(
                                        GameListApi.getInstance().getGameList(1, mPageNum2), netListener,
                                        CommonParams.getParams());
                            }
                        }
                    }
                // The idle case has no break of its own, so it continues into this case and ends
                // at its break; nothing more runs.
                case SCROLL_STATE_FLING:
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Wraps the given list without copying it, so rows appended to the static list elsewhere show
     * up after notifyDataSetChanged.
     */
    class SuspensionAdapter extends BaseAdapter {
        private List<XLRecommendGameData> games;

        public SuspensionAdapter(List<XLRecommendGameData> gameList) {
            games = gameList;
        }

        public XLRecommendGameData getGame(int position) {
            return games.get(position);
        }

        /**
         * Appends and refreshes in one step.
         */
        public void addGames(List<XLRecommendGameData> gameList) {
            games.addAll(gameList);
            notifyDataSetChanged();
        }

        public int getCount() {
            return games.size();
        }

        public Object getItem(int id) {
            return getGame(id);
        }

        /**
         * The row position doubles as the id.
         */
        public long getItemId(int id) {
            return id;
        }

        /**
         * Reuses recycled rows through a ViewHolder stored as the row's tag, then fills rank,
         * title, description, icon and download button for the game at this position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInfalter.inflate(
                        ResourceUtil.getLayoutId(mContext, "xl_suspension_item"), null);
                holder.titleView = (TextView) convertView.findViewById(ResourceUtil.getViewId(
                        mContext, "xl_suspension_item_tv"));
                holder.describeView = (TextView) convertView.findViewById(ResourceUtil.getViewId(
                        mContext, "xl_suspension_item_describe_tv"));
                holder.iconView = (ImageView) convertView.findViewById(ResourceUtil.getViewId(
                        mContext, "xl_suspension_item_iv"));
                holder.downloadButton = (ImageButton) convertView.findViewById(ResourceUtil
                        .getViewId(mContext, "xl_suspension_item_ib"));
                holder.numView = (TextView) convertView.findViewById(ResourceUtil.getViewId(mContext,
                        "xl_suspension_num_tv"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            XLRecommendGameData game = getGame(position);

            // Rank badges only for the first 20 rows: position 0 shows "1", position 19 shows
            // "20", and later rows hide the badge.
            if (position >= 20) {
                holder.numView.setVisibility(View.GONE);
            } else {
                holder.numView.setText(String.valueOf(position + 1));
                holder.numView.setVisibility(View.VISIBLE);
            }
            holder.titleView.setText(game.getGameName());

            try {
                String downloadSize = DownloadHelper
                        .formatFileSize(Long.parseLong(game.getApkSize()));
                int downloadNum;
                if (TextUtils.isEmpty(game.getDownloadNum())) {
                    // The generated count is stored on the game, and the text shown is built from
                    // that stored value.
                    game.setDownloadNum(DownloadHelper.randomDownloadNum() + "");
                    holder.describeView.setText(game.getDownloadNum() + "次下载    "
                            + downloadSize);
                } else {
                    // Worked example: "250000000" gives 25000 here and 2 on the next line, so the
                    // text is "2亿次下载". "350000" gives 35 and then 0, so it reads "35万次下载". "5000"
                    // gives 0 twice and falls to the last branch.
                    downloadNum = convertStr2Num(game.getDownloadNum());
                    int hundredMillionNum = convertStr2Num(downloadNum + "");
                    if (hundredMillionNum > 0) {
                        holder.describeView.setText(hundredMillionNum + "亿次下载    " + downloadSize);
                    } else if (downloadNum > 0) {
                        holder.describeView.setText(downloadNum + "万次下载    " + downloadSize);
                    } else {
                        // This branch is reached only when the count is below 10000 or failed to
                        // parse. If it failed to parse, this parseInt throws and the catch clears
                        // the row's description text.
                        if (Integer.parseInt(game.getDownloadNum()) > 1000) {
                            holder.describeView.setText(game.getDownloadNum() + "次下载    " + downloadSize);
                        } else {
                            // A count of 1000 or less is replaced with a generated one that is
                            // stored on the game, so later redraws show the same number.
                            game.setDownloadNum(DownloadHelper.randomDownloadNum() + "");
                            holder.describeView.setText(game.getDownloadNum() + "次下载    "
                                    + downloadSize);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.describeView.setText("");
            }

            //游戏图标初始化：如果当前窗口无网络，图标都没有加载。
            if (NetworkUtil.isNetworkAvailable()){
                ImageLoader imageLoader = ImageLoaderHolder.getInstance().getImageLoader();
                if (imageLoader != null) {
                    imageLoader.displayImage(game.getGameIconUrl(), holder.iconView);
                }
            }

            // A new listener on every bind, so a recycled row always downloads the game it
            // currently shows.
            holder.downloadButton.setOnClickListener(new DownloadClickListener(game));

            return convertView;
        }
    }

    /**
     * Caches a row's child views so recycled rows skip the view lookups.
     */
    static class ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView describeView;
        TextView numView;
        ImageButton downloadButton;
    }

    /**
     * Serves pages that are already built. instantiateItem adds the stored page and returns it as
     * the key, which isViewFromObject matches by identity. destroyItem only detaches the page, and
     * the list keeps it for reuse.
     */
    class PagePagerAdapter extends PagerAdapter {

        private List<LinearLayout> pages;

        public PagePagerAdapter(List<LinearLayout> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

    }

    /**
     * currentPage starts at 0, so page 0's dot is taken as selected at first. indicatorViews needs
     * one entry per page, because the page position indexes it directly.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        List<ImageView> indicatorViews;
        int currentPage;

        public PageChangeListener(List<ImageView> indicatorViews) {
            this.indicatorViews = indicatorViews;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Highlights the new page's dot first, then resets the dot of the previously recorded
            // page.
            indicatorViews.get(position).setBackgroundResource(
                    ResourceUtil.getDrawableId(mContext, SUSPENSION_CIRCLE_SELECTED));
            indicatorViews.get(currentPage).setBackgroundResource(
                    ResourceUtil.getDrawableId(mContext, SUSPENSION_CIRCLE_NORMAL));
            currentPage = position;
        }
    }

    /**
     * Callback for every page request sent from this view, built with this view as its target.
     */
    BaseWindow netListener = new NetCallback(this);
    /**
     * Last visible positions recorded when each list stops scrolling.
     */
    private int lastPosition1;
    private int lastPosition2;
    /**
     * Once a flag is true, reaching the end of that tab shows a toast and drops the footer instead
     * of requesting more. This class only reads the flags.
     */
    boolean isAllData1;
    boolean isAllData2;
    /**
     * Static page counters that start at 1, are shared across instances and are raised by the
     * scroll listener before each request.
     */
    public static int mPageNum1 = 1;
    public static int mPageNum2 = 1;
}
