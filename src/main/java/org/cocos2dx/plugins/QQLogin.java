/*
 * Drives QQ sign-in through the Tencent SDK and reports the outcome to the game as a JSON string
 * on a completion callback. onCreate must run first, because it builds mTencent from QQ_AppID,
 * which the owner sets beforehand. loginUseSdk then stores the callbacks and starts login with the
 * shared listener. The SDK reply reaches that listener either directly or through
 * onActivityResult. BaseUIListener shows a toast and passes success, error and cancel into
 * doComplete, where a null object means the login did not succeed.
 */
package org.cocos2dx.plugins;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin {
    public static String Tag = "Tencent_QQLogin";

    public com.tencent.tauth.Tencent mTencent;

    /**
     * Set by the owning plugin before onCreate reads it.
     */
    public String QQ_AppID = "";

    private CompleteCallback cbLogin = null;
    private CompleteCallback cbLogout = null;

    public void onCreate() {
        mTencent = com.tencent.tauth.Tencent.createInstance(QQ_AppID, IPlatUtils.getInstance().getContext());

    }

    public void loginUseSdk(CompleteCallback callbackLogin, CompleteCallback callbackLogout) {
        this.cbLogin = callbackLogin;
        this.cbLogout = callbackLogout;
        // Requests the get_user_info scope; the result arrives later on listener, not as a return
        // value.
        mTencent.login(IPlatUtils.getInstance().getContext(), "get_user_info", listener);
    }

    private void showToast(final String value) {
        IPlatUtils.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(IPlatUtils.getInstance().getContext(), value, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shared by loginUseSdk and onActivityResult, so both paths end in the same doComplete.
     */
    IUiListener listener = new BaseUIListener() {
        @Override
        protected void doComplete(JSONObject jsonObject) {

            // A null object comes from onError or onCancel; the game still receives ret 0, so it
            // is not left waiting.
            if (jsonObject == null) {
                if (cbLogin != null) {
                    String jsonStrEx = String.format("{'ret':'0', 'errinfo':'QQ 登陆取消'}");
                    // The format is written with single quotes and swapped to double quotes so the
                    // string becomes valid JSON.
                    cbLogin.setDataJson(jsonStrEx.replace("\'", "\""));
                    IPlatUtils.getInstance().runOnGLThread(cbLogin);
                }
                return;
            }

            try {
                // getString throws JSONException if any of the three keys is missing; that case is
                // only printed and no callback fires.
                String token = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                String openId = jsonObject.getString("openid");
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                        && !TextUtils.isEmpty(openId)) {
                    mTencent.setAccessToken(token, expires);
                    mTencent.setOpenId(openId);

                    // retCode joins openid and token with a colon, e.g. openid abc and token xyz
                    // give "abc:xyz".
                    String jsonStrEx = String.format("{'ret':'1', 'userId':'QQ', 'retCode':'%s:%s'}", openId, token);
                    cbLogin.setDataJson(jsonStrEx.replace("\'", "\""));
                    IPlatUtils.getInstance().runOnGLThread(cbLogin);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    };

    private class BaseUIListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // Null and empty responses stop here with a toast, so doComplete and the game callback
            // are not reached.
            if (null == response) {
                showToast("返回为空, 登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                showToast("返回为空 ，登录失败");
                return;
            }
            showToast("登录成功");
            doComplete((JSONObject) response);
        }

        /**
         * Empty hook; the listener field overrides it with the real result handling.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            showToast("onError: " + e.errorDetail);

            doComplete(null);
        }

        @Override
        public void onCancel() {
            showToast("onCancel: ");
            doComplete(null);
        }

    }

    /**
     * Must be forwarded from the host activity so the SDK can deliver the login result to
     * listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        showToast("onActivityResult");
        com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }
}
