/*
 * Wraps WeChat login, QQ login and WeChat sharing behind the platform base class and routes each
 * call to the matching helper. onCreate reads the app IDs and the WeChat secret from application
 * metadata into the helpers, then calls each helper's onCreate, so no helper is usable before it.
 * loginUseSdk picks WeChat or QQ from the extend data key Tencent_Login. shareToWeiXin and
 * loginUseSdk set isLogin, which onResp uses to send a WeChat reply to the login or share helper.
 * Activity results go to the QQ helper only.
 */
package org.cocos2dx.plugins;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent extends IPlatBase {

    public static String Tag = "Plugins_Tencent";

    private IPlatUtils utils = null;

    public WXLogin wxLogin;
    public QQLogin qqLogin;
    public WXShare wxShare;

    /**
     * Decides where onResp sends a WeChat reply; the most recent login or share call overwrites
     * it, so overlapping requests share one flag.
     */
    public boolean isLogin = true;

    public Tencent() {
        super();

        wxLogin = new WXLogin();
        qqLogin = new QQLogin();
        wxShare = new WXShare();
    }

    public static class ClassLoader implements IPluginBase.IClassLoader {
        @Override
        public IPluginBase newInstance() {
            return new Tencent();
        }
    }

    @Override
    public void onCreate(Activity act) {
        utils = IPlatUtils.getInstance();
        // Any exception here, such as absent metadata, is only printed and skips the remaining
        // setup steps.
        try {
            ApplicationInfo appInfo = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);

            wxLogin.WeiXin_AppID = appInfo.metaData.getString("WX_APPID");
            wxLogin.WeiXin_Secret = appInfo.metaData.getString("WX_Secret");

            // Numeric metadata values come back as integers, so QQ_APPID is read with getInt and
            // turned into a string for the SDK.
            qqLogin.QQ_AppID = String.valueOf(appInfo.metaData.getInt("QQ_APPID"));
            Log.v(Tag, qqLogin.QQ_AppID);

            wxLogin.onCreate();
            qqLogin.onCreate();
            wxShare.onCreate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IWXAPI GetWXAPI() {
        return wxLogin.GetWXAPI();
    }

    /**
     * Receives WeChat SDK replies; the target helper is chosen by isLogin, not by the response
     * type.
     */
    public void onResp(BaseResp resp) throws JSONException {
        if (isLogin) {
            wxLogin.onResp(resp);
        } else {
            wxShare.onResp(resp);
        }

    }

    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        Log.v(Tag, "onActivityResult " + requestCode + " " + resultCode);
        qqLogin.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @param loginParam    登录配置参数（此处未使用）
     * @param callbackLogin 登录结果回调：setDataJson 之后调用 runOnGLThread 通知
     * @param callbackLogout 注销回调
     */
    @Override
    public void loginUseSdk(JSONObject loginParam, CompleteCallback callbackLogin, CompleteCallback callbackLogout) {
        try {
            isLogin = true;
            // Tencent_Login must be WeiXin or QQ; other values are only logged and no callback is
            // invoked, and a null value throws and is caught below.
            String Tencent_Login = utils.getExtendData("Tencent_Login");
            if (Tencent_Login.equals("WeiXin")) {
                wxLogin.loginUseSdk(callbackLogin, callbackLogout);
            } else if (Tencent_Login.equals("QQ")) {
                qqLogin.loginUseSdk(callbackLogin, callbackLogout);
            } else {
                Log.v(Tag, "utils.getExtendData(Tencent_Login) fail " + Tencent_Login);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*********
     * 以下支付方法可以不用关心
     **********/
    @Override
    public void showPayView(JSONObject jsonOrder, CompleteCallback cbEnd) {
    }

    public void shareToWeiXin(int friendGroup, String filename, String url, String title, String desc, CompleteCallback cbEnd) {
        // Marks the next WeChat reply as a share result for onResp.
        isLogin = false;
        Log.v(Tag, "\u748b\u51aa\u6564\u9a9e\u51b2\u5f74\u9352\u55d5\u97e9 tencent shareToWeiXin ");
        wxShare.shareToWeiXin(friendGroup,filename, url, title, desc, cbEnd);
    }
}
