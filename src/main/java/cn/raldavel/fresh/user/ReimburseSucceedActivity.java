/*
 * Shows the outcome of a refund taken from the serializable "orderCancelResponse" extra. Success
 * is shown only when the response exists, reports success and has a valid refund description; any
 * other case shows the failure text with a greyed icon. Both the back icon and the order button
 * open MyOrderActivity and close this screen.
 */
package cn.raldavel.fresh.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.OrderCancelResponse;
import cn.raldavel.fresh.common.utils.ColorUtils;
import cn.raldavel.fresh.common.utils.Utils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.reimburse_succeed)
public class ReimburseSucceedActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initLayout();
        parseIntentData();
    }


    private void parseIntentData() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvSuccess = (TextView) findViewById(R.id.tvSuccess);
        TextView tvDesc = (TextView) findViewById(R.id.tvDesc);
        ImageView ivOk = (ImageView) findViewById(R.id.ivOk);
        Bundle bundle = getIntent().getExtras();
        OrderCancelResponse orderCancelResponse = (OrderCancelResponse) bundle.getSerializable("orderCancelResponse");

        // A missing response, a failed response or an invalid description all fall through to the
        // failure texts.
        if (orderCancelResponse != null && orderCancelResponse.isSuccess() && Utils.stringIsValid(orderCancelResponse.getRefundDesc())) {
            tvTitle.setText("退款成功");
            tvSuccess.setText("亲,退款成功");
            tvDesc.setText(orderCancelResponse.getRefundDesc());
        } else {
            tvTitle.setText("退款失败");
            tvSuccess.setText("亲,退款失败");
            // No description is shown on failure, even when the response carries one.
            tvDesc.setText("");
            // Greys the OK icon so a failure looks different from a success.
            ivOk.setColorFilter(ColorUtils.createColorFilter(Color.GRAY));
        }
    }

    private void initLayout() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the order list rather than just going back, then finishes so this screen
                // leaves the back stack.
                Intent intent = new Intent(ReimburseSucceedActivity.this, MyOrderActivity.class);
                startActivity(intent);
                ReimburseSucceedActivity.this.finish();
            }
        });

        findViewById(R.id.btnGo_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReimburseSucceedActivity.this, MyOrderActivity.class);
                startActivity(intent);
                ReimburseSucceedActivity.this.finish();
            }
        });
    }


}
