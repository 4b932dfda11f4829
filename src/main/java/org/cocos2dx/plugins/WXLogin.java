/*
 * Runs WeChat authorization through the WeChat SDK and reports the result to the game as JSON on
 * stored callbacks. onCreate creates and registers the IWXAPI with WeiXin_AppID, which must be set
 * before it runs. loginUseSdk checks that WeChat is installed and supports the API, then sends an
 * auth request. The reply comes back through onResp, called by the owner with the SDK response.
 * onResp maps the error code to a success JSON carrying the auth code or to a failure JSON.
 * GetWXAPI hands the same api instance to the owner.
 */
package org.cocos2dx.plugins;

import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;

public class WXLogin {
    public static String Tag = "Tencent_WXLogin";

    private IWXAPI api = null;

    public String WeiXin_AppID = "";
    public String WeiXin_Secret = "";

    private CompleteCallback cbLogin = null;
    private CompleteCallback cbLogout = null;

    public void onCreate() {
        // The true argument asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(IPlatUtils.getInstance().getContext(), WeiXin_AppID, true);
        api.registerApp(WeiXin_AppID);
    }

    public IWXAPI GetWXAPI() {
        return api;
    }

    private boolean isWXAppInstall() {
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

    /**
     * @param callbackLogin 登录结果回调：setDataJson 之后调用 runOnGLThread 通知
     * @param callbackLogout 注销回调
     */
    public void loginUseSdk(CompleteCallback callbackLogin, CompleteCallback callbackLogout) {
        this.cbLogin = callbackLogin;
        this.cbLogout = callbackLogout;
        // When WeChat is missing or unsupported, the game gets ret 0 at once and no request is
        // sent.
        if (!isWXAppInstall()) {
            String jsonStrEx = String.format("{'ret':'0', 'errinfo':'未安装微信'}");
            this.cbLogin.setDataJson(jsonStrEx.replace("\'", "\""));
            IPlatUtils.getInstance().runOnGLThread(this.cbLogin);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // state is a tag that WeChat echoes back in its reply.
        req.scope = "snsapi_userinfo";
        req.state = "me_wx_login";
        api.sendReq(req);

        Log.v(Tag, "reqLogin");
    }

    private void showToast(final String value) {
        IPlatUtils.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(IPlatUtils.getInstance().getContext(), value, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onResp(BaseResp resp) throws JSONException {
        Log.v(Tag, "resp.errCode:" + resp.errCode + ",resp.errStr:" + resp.errStr);


        // Guards against a reply arriving before any loginUseSdk call has set the callback.
        if (cbLogin == null) {
            Log.v(Tag, "onResp: cbLogin is null");
            return;
        }

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Records in the shared extend data, under Tencent_WeiXin, that the last login
                // used WeChat.
                IPlatUtils.getInstance().setExtendData("Tencent_WeiXin", "weixin");

                // The cast assumes a SendAuth reply; e.g. code c1 yields
                // {"ret":"1","userId":"weixin","retCode":"c1"}.
                String code = ((SendAuth.Resp) resp).code;

                String jsonStrEx = String.format("{'ret':'1', 'userId':'weixin', 'retCode':'%s'}", code);

                cbLogin.setDataJson(jsonStrEx.replace("\'", "\""));
                IPlatUtils.getInstance().runOnGLThread(cbLogin);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                jsonStrEx = String.format("{'ret':'0', 'errinfo':'微信 登陆取消'}");
                cbLogin.setDataJson(jsonStrEx.replace("\'", "\""));
                IPlatUtils.getInstance().runOnGLThread(cbLogin);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                jsonStrEx = String.format("{'ret':'0', 'errinfo':'微信 登陆被拒绝'}");
                cbLogin.setDataJson(jsonStrEx.replace("\'", "\""));
                IPlatUtils.getInstance().runOnGLThread(cbLogin);
                break;
            // Any other error code also runs cbLogout after the failure callback, so both
            // callbacks are needed on this path.
            default:
                jsonStrEx = String.format("{'ret':'0', 'errinfo':'微信 登陆异常'}");
                cbLogin.setDataJson(jsonStrEx.replace("\'", "\""));
                IPlatUtils.getInstance().runOnGLThread(cbLogin);

                showToast("微信 登陆返回");
                IPlatUtils.getInstance().runOnGLThread(cbLogout);
                break;
        }
    }

}
