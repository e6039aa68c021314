/*
 * Stand-in for the Ping++ payment SDK (billing, not rebuilt): a plain Activity that never takes
 * payment. It always answers unpaid; no extra, setting or flag changes that.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 支付界面：收到 charge（extra "com.pingplusplus.android.PaymentActivity.CHARGE"）后
 * 立即以 RESULT_OK 返回 pay_result = "cancel"，然后结束。
 */
public class PaymentActivity extends Activity {

    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", "cancel");
        data.putExtra("error_msg", "user_cancelled");
        data.putExtra("extra_msg", "no payment channel in this build");
        setResult(RESULT_OK, data);
        finish();
    }
}
