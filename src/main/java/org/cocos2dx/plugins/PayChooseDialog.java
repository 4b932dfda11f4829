/*
 * Builds a dialog from the app's pay_choose_dialog layout, titled with payData's productName and
 * showing its price through the pay_price format string. A tap on either button closes the dialog,
 * then tells the listener "alipay" for pay_alipay and "wxpay" for any other clicked view.
 */
package org.cocos2dx.plugins;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.solteto.xlddz.djyhf.baidu.R;

import java.util.HashMap;

/** Shows the product and its price and lets the user pay by "alipay" or "wxpay". */
public class PayChooseDialog extends Dialog implements View.OnClickListener {

    public interface OnPaySubmitClickListener {
        void onPaySubmitClickListener(String paytype);
    }

    private final OnPaySubmitClickListener listener;

    public PayChooseDialog(Activity act, HashMap<String, Object> payData, OnPaySubmitClickListener listener) {
        super(act);
        this.listener = listener;
        setContentView(R.layout.pay_choose_dialog);
        // String.valueOf makes a missing productName show as the title "null" instead of failing.
        setTitle(String.valueOf(payData.get("productName")));
        ((TextView) findViewById(R.id.pay_price)).setText(act.getString(R.string.pay_price, payData.get("price")));
        findViewById(R.id.pay_alipay).setOnClickListener(this);
        findViewById(R.id.pay_wxpay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        listener.onPaySubmitClickListener(v.getId() == R.id.pay_alipay ? "alipay" : "wxpay");
    }
}
