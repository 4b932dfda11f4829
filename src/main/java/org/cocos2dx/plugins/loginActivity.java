package org.cocos2dx.plugins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import plugin.exports.R;

public class loginActivity extends Activity {
    private IPlatUtils utils = null;

    private void showToast(final String value) {
        utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(utils.getContext(), value, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // utils must be set before showToast runs, since showToast reads it.
        utils = IPlatUtils.getInstance();
        setContentView(R.layout.activity_login);
        // Extras come from the intent WebPay builds; without any extras bundle is null and the
        // next line throws.
        Bundle bundle = getIntent().getExtras();
        String orderid = bundle.getString("orderid");
        String paytype = bundle.getString("paytype");
        String money = bundle.getString("money");
        String url = bundle.getString("url");
        String warename = bundle.getString("warename");

        WebView webView = (WebView) findViewById(R.id.webView2);

        webView.setWebViewClient(new myWebClient());

        webView.setWebChromeClient(new myWebChromeClient());

        WebSettings mySetting = webView.getSettings();
        // JavaScript is enabled so page scripts and their alerts run; wide viewport with overview
        // mode fits the page to the screen width.
        mySetting.setJavaScriptEnabled(true);
        mySetting.setUseWideViewPort(true);
        mySetting.setLoadWithOverviewMode(true);
        mySetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        try {
            Log.e("MainActivity", "\u6769\u6d98\u53c6\u7f03\u6220\u73ef\u6924\u7538\u6f70\u6d5c\ufffd");
            Intent myStartIntent = getIntent();
            myStartIntent.getData();
            // No separator is added before orderid, so url must already end with ? or &; e.g. base
            // pay? with orderid 42 and paytype alipay gives
            // pay?orderid=42&paytype=alipay&money=...&warename=...
            url += "orderid=" + orderid + "&" + "paytype=" + paytype + "&" + "money=" + money + "&" + "warename=" + warename;
            webView.loadUrl(url);

            Log.e("MainActivity", "\u7f03\u6220\u73ef\u9354\u72ba\u6d47\u9366\u677f\u6f43" + url);
        } catch (Exception ex) {
            Toast.makeText(getBaseContext(), ex.toString(), Toast.LENGTH_LONG).show();
        }

        Button returngamebutton = (Button) findViewById(R.id.button);
        returngamebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("MainActivity", "\u9410\u7470\u56ae\u6769\u65bf\u6d16\u5a13\u544a\u5799");
                finish();
            }
        });

    }

    private class myWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading the URL itself; false lets it
            // continue.
            boolean value = false;
            if (url.startsWith("weixin")) {// 如果是微信
                try {
                    // Opens WeChat through its weixin scheme; if no app handles it, startActivity
                    // throws and the page closes with a toast.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    loginActivity.this.startActivity(intent);
                } catch (Exception e) {
                    // 无法打开微信时关闭页面并提示用户
                    loginActivity.this.finish();
                    showToast("\u93b7\u590e\u6363\u5bf0\ue1bb\u4fca\u6fb6\u8fab\u89e6\u951b\u5c83\ue1ec\u59ab\ufffd\u93cc\u30e6\u69f8\u935a\ufe40\u7568\u7441\u546d\u4e95\u6dc7\ufffd");
                }
                value = true;

            } else if (url.startsWith("alipays")) {  // 如果是支付宝
                try {
                    // A failure to open Alipay is ignored and the page stays as it is.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    loginActivity.this.startActivity(intent);

                } catch (Exception e) {

                }
                value = true;

            } else if (url.startsWith("intent://")) {  // 如果是intent
                Log.e("MainActivity", "zhifubao+++");
                try {
                    // The link is parsed into an Intent; clearing component and selector and
                    // adding BROWSABLE means only apps accepting browsable links can receive it,
                    // not a component the page names.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    loginActivity.this.startActivity(intent);
                } catch (Exception e) {

                }
                value = true;

            } else if (url.startsWith("closeme")) {
                // value stays false, so the WebView may still go on to load the closeme URL while
                // the activity finishes.
                loginActivity.this.finish();
            } else {
                value = false;
            }
            return value;
        }
    }

    private class myWebChromeClient extends WebChromeClient { //处理JavaScript弹窗
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {

            try {
                // The dialog cannot be cancelled, and result.confirm runs at once, so page script
                // resumes without waiting for the button.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("\u7480\ufe40\u61a1");
                builder.setCancelable(false);
                builder.setMessage(message);
                builder.setPositiveButton("\u7ead\ue1bc\u757e", null);
                builder.create();
                builder.show();
                result.confirm();
                return true;
            } catch (Exception e) {
            }
            // Returning false after a failure leaves the alert to the WebView's default handling.
            return false;
        }

        @Override
        public void onCloseWindow(WebView window) {

            super.onCloseWindow(window);
            // A window.close from the page ends the activity.
            finish();

        }
    }

}
