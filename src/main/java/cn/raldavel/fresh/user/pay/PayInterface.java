/*
 * Exposes a method that page script can call to report a payment result. It opens
 * PayResultActivity with the order's id and finishes the hosting activity.
 */
package cn.raldavel.fresh.user.pay;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import cn.raldavel.fresh.common.entity.Order;

import java.io.Serializable;

/**
 * 支付结果
 */
public class PayInterface implements Serializable {

    private Activity activity;
    private Order order;

    public PayInterface(Activity activity, Order order) {
        this.activity = activity;
        this.order = order;
    }

    /**
     * The annotation makes this method visible to JavaScript in a WebView bridge.
     */
    @JavascriptInterface
    public void acceptPayResult() {
        gotoShowPayResult();
    }

    private void gotoShowPayResult() {
        Intent intent = new Intent(activity, PayResultActivity.class);
        intent.putExtra("orderId", order.getId());
        activity.startActivity(intent);
        activity.finish();
    }
}
