/*
 * Receives WeChat's result intent, lets the Tencent plug-in's WeChat API decode it with this
 * activity as handler, and finishes at once. A decoded response goes to the plug-in's onResp; an
 * exception from it is logged rather than crashing the activity.
 */
package org.cocos2dx.plugins;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/** The screen WeChat answers to: hands the answer to the Tencent plug-in and closes. */
public class WXEntryActivityBase extends Activity implements IWXAPIEventHandler {
    private Tencent tencent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tencent = (Tencent) IPlatUtils.getInstance().getModule("Tencent");
        tencent.GetWXAPI().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        try {
            tencent.onResp(resp);
        } catch (Exception e) {
            Log.e(Tencent.Tag, "WeChat answer", e);
        }
    }
}
