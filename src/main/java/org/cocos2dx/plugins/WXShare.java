/*
 * Shares a web page link to WeChat through the API that the Tencent plug-in holds and reports the
 * outcome through the stored callback. onCreate must run before shareToWeiXin, since api is set
 * only there. A refused send answers "0" at once; otherwise onResp answers "1" on ERR_OK and "0"
 * for any other code.
 */
package org.cocos2dx.plugins;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

/** Shares a web page to WeChat (friendGroup 1: moments, else a chat); "1" or "0" goes back. */
public class WXShare {
    private IWXAPI api = null;
    /**
     * Only the latest share's callback is kept, so a response reaches the callback of the most
     * recent shareToWeiXin.
     */
    private CompleteCallback cbEnd = null;

    /** Uses the WeChat API that the Tencent plug-in's login registered. */
    public void onCreate() {
        api = ((Tencent) IPlatUtils.getInstance().getModule("Tencent")).GetWXAPI();
    }

    public void shareToWeiXin(int friendGroup, String filename, String url, String title, String desc, CompleteCallback cbEnd) {
        this.cbEnd = cbEnd;
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(page);
        msg.title = title;
        msg.description = desc;
        // decodeFile gives null for a missing or unreadable file, and the page is then shared
        // without a thumbnail.
        Bitmap image = BitmapFactory.decodeFile(filename);
        if (image != null) {
            ByteArrayOutputStream thumb = new ByteArrayOutputStream();
            // Scaled to 100 by 100 pixels without keeping the aspect ratio, then JPEG at quality
            // 80.
            Bitmap.createScaledBitmap(image, 100, 100, true).compress(Bitmap.CompressFormat.JPEG, 80, thumb);
            msg.thumbData = thumb.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = friendGroup == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (!api.sendReq(req)) {
            cbEnd.invoke("0");
        }
    }

    public void onResp(BaseResp resp) {
        if (cbEnd != null) {
            cbEnd.invoke(resp.errCode == BaseResp.ErrCode.ERR_OK ? "1" : "0");
        }
    }
}
