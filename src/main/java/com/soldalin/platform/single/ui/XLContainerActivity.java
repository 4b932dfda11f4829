/*
 * Hosts the payment screens inside one activity. openView builds a PayMainView for the requested
 * type, and showView places it in containerLayout at half or full screen width. Views that opt in
 * are pushed onto viewStack, which drives back navigation: the back key and ET_BackToLastView
 * return to the previous stacked view, or show a "payment not finished" dialog when none is left.
 * onCreate registers the activity as the pay controller's container and finish clears it again.
 * Lifecycle callbacks are forwarded to currentView, and a few shared-preference flags are written
 * on create and destroy.
 */
package com.soldalin.platform.single.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.soldalin.platform.single.callback.IXLOrderViewCallback;
import com.soldalin.platform.single.control.ViewCommandListener;
import com.soldalin.platform.single.control.ViewCommand;
import com.soldalin.platform.single.control.ViewType;
import com.soldalin.platform.single.core.SdkManager;
import com.soldalin.platform.single.item.XLOrderInfoData;
import com.soldalin.platform.single.pay.view.DialogManager;
import com.soldalin.platform.single.pay.view.PayMainView;
import com.soldalin.platform.single.service.ServiceManager;
import com.soldalin.platform.single.util.Logger;
import com.soldalin.platform.single.util.ResourceUtil;
import com.soldalin.platform.single.view.BaseView;
import com.soldalin.platform.single.view.LoadingDialog;

import java.util.Iterator;
import java.util.Stack;

public class XLContainerActivity extends XLBaseActivity implements
IXLOrderViewCallback, ViewCommandListener {
    private static Logger logger = Logger
            .getLogger(XLContainerActivity.class.getName());
    public int orientation; // 页面横竖屏方向
    private static final String TAG = "XLContainerActivity";
    /**
     * Holds only the views whose keepInStack() returned true, with the most recently shown one on
     * top.
     */
    private Stack<BaseView> viewStack;// 当前栈底中显示的view
    private BaseView currentView = null; // 当前页面view
    private RelativeLayout containerLayout;// 页面正常显示的布局
    private int requestCode;
    private SharedPreferences preferences;
    private LoadingDialog progressDialog;
    private boolean visible = true;

    /**
     * Scans the stack from bottom to top, comparing each view's hashCode() with the given value,
     * and returns the first match or null.
     */
    private BaseView findViewByHash(int hash) {
        Iterator<BaseView> ite = viewStack.iterator();
        while (ite.hasNext()) {
            BaseView view = ite.next();
            if (view.hashCode() == hash) {
                return view;
            }
        }
        return null;
    }

    private void pushView(BaseView view) {
        viewStack.push(view);
    }

    private void popView() {
        viewStack.pop();
    }

    /**
     * Returns the view just below the top, or null when fewer than two are stacked; with three
     * views this is index 1.
     */
    private BaseView peekPreviousView() {
        if (viewStack.size() > 1) {
            return viewStack.get(viewStack.size() - 2);
        }
        return null;
    }

    private BaseView peekTopView() {
        if (viewStack.size() > 0) {
            return viewStack.get(viewStack.size() - 1);
        }
        return null;
    }

    private Stack<BaseView> getViewStack() {
        return viewStack;
    }

    /**
     * 清空栈里所有view
     */
    public void clearViewStack() {
        while (!viewStack.isEmpty()) {
            viewStack.pop();
        }
    }

    @Override
    public void updateView(ViewCommand cmd, Object cmdData, int viewId) {
        if (viewId > 0) {
            BaseView view = findViewByHash(viewId);
            if (view != null) {
                view.handleCommand(cmd, cmdData);
            } else {
                logger.info("update view failed because couldn't find view by viewid");
            }
        }

    }

    @Override
    public void onViewCommand(ViewType viewType, ViewCommand cmd, int commandId) {
        // Shows the previous view first and then pops the top one, so the view being shown stays
        // in the stack and becomes the new top.
        if (ViewCommand.ET_BackToLastView == cmd) {
            logger.info(viewStack.toString());
            BaseView view = peekPreviousView();
            if (view != null) {
                currentView = view;
                // The old child is removed first so the container only ever holds the view being
                // shown.
                containerLayout.removeAllViews();
                containerLayout.addView(currentView.getView());
                if (currentView.isHalfWidth()) {
                    setHalfWidth();
                } else {
                    setFullWidth();
                }
                popView();
            } else {
				// With nothing to go back to, the user gets a choice between continuing the
				// purchase and returning to the game; the last argument is taken from whether the
				// current view is a final view.
				DialogManager.create(this)
				.configure(null, getString(ResourceUtil.getStringId(this, "payment_not_finish_tip")), "继续购买", null, "返回游戏", new ViewCommandDialogListener(this), false, TAG + ".onUICommend", !currentView.isFinalView())
				.setStyle("{\"isButtonStyleFlip\":true}");
            }
            logger.info(viewStack.toString());
        }
    }

    @Override
    public void dispatchViewCommand(ViewType viewType, ViewCommand cmd, Object cmdData, int requestCode)  {
        // The request code is kept before the command is forwarded to the pay controller.
        this.requestCode = requestCode;
        SdkManager.getInstance().getPayController().dispatchViewCommand(viewType, cmd,
                cmdData, requestCode);
    }

    @Override
    public void openView(ViewType viewType, Object viewData) {
        // Only these three types build a new view, and the SMS and Other types build the same
        // PayMainView(this, true). Any other type leaves currentView as it was, so a non-null
        // earlier view is shown again with the new data.
        switch (viewType) {
            case VT_PayMainBaseView:
                currentView = new PayMainView(this, false);
                break;
            case VT_PayMainSMSView:
                currentView = new PayMainView(this, true);
                break;
            case VT_PayMainOtherView:
                currentView = new PayMainView(this, true);
                break;
            default:
                break;
        }
        if (currentView != null) {
            showView(viewData, currentView);
        }
    }

    public void showView(Object viewData, BaseView view) {
        // Data is set before the type check, so even a view that is never displayed receives it.
        view.setData(viewData);
        // For the Other type nothing is displayed: the activity finishes and the order listener is
        // sent result 7002 with no order data.
        if (view.getViewType() == ViewType.VT_PayMainOtherView) {
            finish();
            SdkManager
                    .getInstance()
                    .getPayController()
                    .getOrderListener()
                    .notifyOrderResult(7002,
                            (XLOrderInfoData) null);
            return;
        }
        // Views that need no container are not placed in the layout, but they can still be stacked
        // below.
        if (view.needsContainer()) {
            containerLayout.removeAllViews();
            containerLayout.addView(view.getView());
            if (view.isHalfWidth()) {
                setHalfWidth();
            } else {
                setFullWidth();
            }
        }
        if (view.keepInStack()) {
            pushView(view);
        }
    }

    /**
     * 隐藏软件键盘
     */
    public void hideKeyboard() {
        // Hides the keyboard only when something has focus, using that view's window token;
        // without a focused view there is nothing to dismiss.
        InputMethodManager imm = (InputMethodManager) XLContainerActivity.this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View currentFocus = XLContainerActivity.this.getCurrentFocus();
            if (currentFocus != null) {
                imm.hideSoftInputFromWindow(currentFocus
                        .getApplicationWindowToken(), 0);
            }
        }
    }

    /**
     * 显示正常view的布局
     */
    public RelativeLayout getContainerLayout() {
        return containerLayout;
    }

    @Override
    public void closePaycenterActivity() {
        // The loading dialog is dismissed before finishing so it does not outlive the activity.
        dismissProgressDialog();

        finish();
    }

    public void setHalfWidth() {
        // The existing layout params are changed in place, e.g. a display 1080 px wide gives the
        // container a width of 540.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) containerLayout
                .getLayoutParams();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        lp.width = displayMetrics.widthPixels / 2;
    }

    @Override
    public void dismissProgressDialog() {
        // Dismissing only while it is showing makes repeated calls harmless.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    public void setFullWidth() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) containerLayout
                .getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
    }

    public BaseView getCurrentView() {
        return currentView;
    }

    @Override
    public void finish() {
		// Any open dialog is dismissed and the view stack is emptied before the activity finishes.
		DialogManager.create(this).dismiss();
        resetViews();
        super.finish();
    }

    public void resetViews() {
        clearViewStack();
        // Detaches this activity from the pay controller, undoing the registration made in
        // onCreate.
        SdkManager.getInstance().getPayController().setContainer(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only logs when result data is present; the request and result codes are not examined.
        if (data != null) {
            Log.i("微信支付回调", "--------------");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The orientation is recorded on each configuration change; the value stays 0 until the
        // first change arrives.
        this.orientation = newConfig.orientation;
    }

    @Override
    public void onCommandProgress(ViewCommand cmd,
            int progress, int max) {
    }

    @Override
    public void onCommandAck(ViewCommand cmd, int result) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.getLogger(TAG).debug("onCreate");

        // The layout must be set before xl_viewcontainer can be looked up.
        setContentView(ResourceUtil.getLayoutId(XLContainerActivity.this,
                "xl_container"));

        // Marks the view and insert view as showing and the banner as hidden; onDestroy resets
        // only the first two.
        preferences = getSharedPreferences("isShow", Activity.MODE_PRIVATE);
        preferences.edit().putBoolean("isView", true).commit();
        preferences.edit().putBoolean("isInsertView", true).commit();
        preferences.edit().putBoolean("isBannerViewShow", false).commit();

        containerLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId(
                XLContainerActivity.this, "xl_viewcontainer"));
        // The stack and the container registration must exist before openView, because showView
        // may push onto the stack.
        viewStack = new Stack<>();
        SdkManager.getInstance().getPayController().setContainer(this);
        progressDialog = new LoadingDialog(this);
        Intent intent = getIntent();
        // A view opens only when the extra equals VT_PayMainBaseView's id; a missing extra reads
        // as 0. The intent itself is passed as the view data.
        int sdk_view_id = intent.getIntExtra("sdk_view_id", 0);
        if (sdk_view_id == ViewType.VT_PayMainBaseView.getId()) {
            openView(ViewType.VT_PayMainBaseView, intent);
        }
        // A failure during service init is reported instead of thrown, so the activity still
        // starts.
        try {
            ServiceManager.getInstance().init(this);
        } catch (Exception e) {
            ServiceManager.getInstance().reportError(e);
        }
    }

    @Override
    protected void onDestroy() {
        preferences.edit().putBoolean("isView", false).commit();
        preferences.edit().putBoolean("isInsertView", false).commit();
        super.onDestroy();
        logger.info("onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The current view gets the first chance to handle back, and when it does, the stack
            // is left unchanged.
            if(currentView != null && currentView.consumesBackPress()) {
                return true;
            }
            // With two or more stacked views, back goes to the previous one through the same path
            // as ET_BackToLastView.
            if (viewStack.size() > 1) {
                BaseView view = peekTopView();
                onViewCommand(view.getViewType(),
                        ViewCommand.ET_BackToLastView, view.getHash());
                return true;
            } else if (viewStack.size() == 1) {
				// On the last stacked view, the same not-finished dialog is shown instead of
				// closing. With an empty stack the key falls through to the default handling.
				DialogManager.create(this)
				.configure(null, getString(ResourceUtil.getStringId(this, "payment_not_finish_tip")), "继续购买", null, "返回游戏", new KeyDownDialogListener(this), false, TAG + ".onKeyDown", !currentView.isFinalView())
				.setStyle("{\"isButtonStyleFlip\":true}");

                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentView != null) {
            currentView.pause();
        }
        logger.info("onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (currentView != null) {
            currentView.restart();
        }
        logger.info("onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (currentView != null) {
            currentView.resume();
        }
        logger.info("onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (currentView != null) {
            currentView.start();
        }
        logger.info("onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (currentView != null) {
            currentView.stop();
        }
        // The keyboard is hidden whenever the activity stops, so it is not left open over other
        // screens.
        hideKeyboard();
        logger.info("onStop");
    }

    @Override
    public void showProgressDialog(String msg) {
        // A dialog that is already showing is left as it is, so only one progress dialog appears
        // at a time.
        if (this.progressDialog != null && !this.progressDialog.isShowing()) {
            this.progressDialog.show(msg);
        }
    }
}
