package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the WeChat SDK. There is no WeChat app here: WeChat counts as installed when its
 * package is; a request sent to it is logged and kept in {@link #SENT}; WeChat's answer comes back
 * as an intent to the app's wxapi.WXEntryActivity with the extras named below, which handleIntent
 * reads.
 */
public class WXAPIFactory {
    public static final String WX_PACKAGE = "com.tencent.mm";
    public static final String KEY_COMMAND = "_wxapi_command_type";
    public static final String KEY_ERRCODE = "_wxapi_baseresp_errcode";
    public static final String KEY_ERRSTR = "_wxapi_baseresp_errstr";
    public static final String KEY_AUTH_CODE = "_wxapi_sendauth_resp_token";

    public static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());

    /**
     * Unlike the WeChat SDK, which keeps this appId and, when asked, checks WeChat's signature,
     * this stub ignores both, so sendReq fails until registerApp is called.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context);
    }

    private static class Api implements IWXAPI {
        private final Context context;
        private String appId = null;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWXAppSupportAPI() {
            // This only checks that WeChat is installed, not the version check the WeChat SDK
            // makes.
            return isWXAppInstalled();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (appId == null || !isWXAppInstalled()) return false;
            Log.i("WXAPI", "request to WeChat for " + appId + ": " + req.getClass().getName());
            // The request is recorded here, whereas the WeChat SDK's sendReq opens WeChat.
            SENT.add(req);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            int command = intent.getIntExtra(KEY_COMMAND, 0);
            BaseResp resp;
            if (command == SendAuth.COMMAND) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(KEY_AUTH_CODE);
                resp = auth;
            } else if (command == SendMessageToWX.COMMAND) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(KEY_ERRCODE, BaseResp.ErrCode.ERR_OK);
            resp.errStr = intent.getStringExtra(KEY_ERRSTR);
            handler.onResp(resp);
            return true;
        }
    }
}
