/*
 * Takes an order JSON, lets the player pick a payment method in PayChooseDialog, and opens
 * loginActivity to load the matching web payment page. The JSON overload of showPayView is the
 * working path. When ret is not 1, it either reinitialises the SDK and retries with the same
 * order, or shows errInfo as a toast. onCreate must run first, because it stores the activity and
 * utils used here. The overload taking separate order fields only reports failed.
 */
package org.cocos2dx.plugins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class WebPay extends IPlatBase {

    public static class ClassLoader implements IPluginBase.IClassLoader {
        @Override
        public IPluginBase newInstance() {
            return new WebPay();
        }
    }

    /**
     * Host activity kept from onCreate; used to run the dialog on the UI thread and to start
     * loginActivity.
     */
    private Activity activity;

    @Override
    public void onCreate(Activity act) {
        this.utils = IPlatUtils.getInstance();
        this.activity = act;
    }

    @Override
    public void onPause(Activity act) {

    }

    @Override
    public void onResume(Activity act) {

    }

    private IPlatUtils utils = null;

    protected static final String TAG = "plat_WebPay";

    @Override
    public void showPayView(JSONObject json, CompleteCallback cbEnd) {
        try {
            // Expected keys: ret, orderId, and argvPay holding alipay_weburl, wxpay_weburl, price
            // and waresname; a missing key throws into the catch, which reports error.
            if (json.getInt("ret") == 1){
                final String cpOrderId = json.getString("orderId");
                JSONObject payInfo = json.getJSONObject("argvPay");
                final String alipay_weburl = payInfo.getString("alipay_weburl");
                final String wxpay_weburl = payInfo.getString("wxpay_weburl");
                // price is read as an integer and widened to double, so 6 becomes 6.0 here and the
                // bundle later gets the string "6.0".
                final double price = payInfo.getInt("price");
                final String warename = payInfo.getString("waresname");
                final HashMap<String, Object> payData = new HashMap<String, Object>();
                payData.put("productName", warename);
                payData.put("price", price);
                // The dialog is a view, so it is built on the UI thread through the stored
                // activity.
                this.activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        new PayChooseDialog(WebPay.this.activity, payData, new PayChooseDialog.OnPaySubmitClickListener(){
                            @Override
                            public void onPaySubmitClickListener(String paytype) {
                                Intent intent = new Intent(WebPay.this.activity, loginActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("orderid", cpOrderId );
                                bundle.putString("money", price + "");
                                bundle.putString("paytype", paytype);
                                bundle.putString("warename", warename);

                                // Any paytype other than alipay gets the WeChat URL.
                                if(paytype.equals("alipay")) {
                                    bundle.putString("url", alipay_weburl);
                                } else {
                                    bundle.putString("url", wxpay_weburl);
                                }
                                intent.putExtras(bundle);
                                WebPay.this.activity.startActivity(intent);
                                // ok is reported once the payment page is started, not when
                                // payment finishes.
                                cbEnd.invoke("ok");

                            }}).show();
                    }
                });
            } else {
                if ("reInitsdk".equals(json.getString("errInfo"))) {
                    // Whenever this callback runs, it calls showPayView again with the same json
                    // and cbEnd; a reply that again asks for reinit repeats the cycle.
                    this.utils.ReSdkInitCallback(new CompleteCallback() {

                        @Override
                        public void run() {
                            WebPay.this.showPayView(json, cbEnd);
                        }
                    });
                } else{
                    // For other errors errInfo is shown, and cbEnd is not invoked on this path.
                    this.showToast(json.getString("errInfo"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            cbEnd.invoke("error");
        }
    }

    /**
     * Ignores its arguments; shows a toast and answers failed.
     */
    public void showPayView(int amount, String orderId, String productName,
                            String roleId, int serverId, String args,
                            CompleteCallback cbEnd) {
        this.showToast("\u93c0\ue219\u7caf\u6fb6\u8fab\u89e6...old pay WebPay");
        cbEnd.invoke("failed");
    }

    private void showToast(final String value) {
        utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(utils.getContext(), value, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showExitView(CompleteCallback exitcallBack) {
    }
}
