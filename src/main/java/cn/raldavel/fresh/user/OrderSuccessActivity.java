/*
 * Shows an order just created, passed in the "Order" extra: its number, date, item count, paid
 * amount, delivery type and payment type. The pay button appears only for ONLINE payment and opens
 * PayChooseActivity, and a "pay_flow_status" broadcast hides it again. The other buttons lead to
 * shopping again at NearbyShopListActivity or to the order list, and both close this screen.
 */
package cn.raldavel.fresh.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.raldavel.fresh.common.ConstantCode;
import cn.raldavel.fresh.common.entity.Order;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.ping.PayChooseActivity;
import cn.raldavel.fresh.utils.Util;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 订单创建成功，显示结果
 */
public class OrderSuccessActivity extends BaseActivity {
    private Order order;
    private Button btnPay;

    /**
     * Created with the activity, registered in onCreate through the base class helper and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver payFlowBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 收到支付流程广播后将支付按钮隐藏掉
            btnPay.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submit_order_ok);
        TextView title = (TextView) findViewById(R.id.tvTitle);
        title.setText("购买成功");

        // Looked up by hand because the field has no @ViewInject; the receiver uses it to hide the
        // button.
        btnPay = (Button) findViewById(R.id.btnPay);
        ViewUtils.inject(this);
        // showViewData reads order without a null check, so the "Order" extra must be present.
        order = (Order) getIntent().getSerializableExtra("Order");
        showViewData(order);
        super.registerNewReceiver(payFlowBroadcastReceiver, "pay_flow_status");
    }

    @OnClick(R.id.ivBack)
    public void ConfirmOrderBackClick(View v) {
        finish();
    }

    private void showViewData(Order order) {
        TextView tvOrderNO = (TextView) findViewById(R.id.tv_order_id);
        tvOrderNO.setText(order.getOrderNo());
        /**订单日期*/
        TextView tvOrderTime = (TextView) findViewById(R.id.tv_order_time);
        tvOrderTime.setText(Utils.getStringTimeByDate(order.getOrderDate()));
        /**总件数*/
        TextView tvCount = (TextView) findViewById(R.id.tv_item_count);
        // Counts entries in the item list, not summed quantities: two entries of three units each
        // show "共2件".
        tvCount.setText("共" + order.getItems().size() + "件");
        /**订单实际付款金额*/
        TextView tvCost = (TextView) findViewById(R.id.tv_cost);
        // A null pay price shows as "￥0.00".
        tvCost.setText("￥" + (order.getPayPrice() != null ? order.getPayPrice().toString() : "0.00"));
        /**配送方式*/
        TextView tvdeliveryType = (TextView) findViewById(R.id.tv_deliveryType);
        tvdeliveryType.setText(Util.getDeliveryType(order.getDeliveryType()));
        /**支付平台*/
        TextView tvPayType = (TextView) findViewById(R.id.tvPayType);
        if (order.getPaymentType() != null) {
            // The stored type is trimmed and must match an EnumConst.PaymentType constant name,
            // since valueOf throws for any other value.
            tvPayType.setText(EnumConst.PaymentType.valueOf(order.getPaymentType().trim()).getText());
        }

        if (order.getPaymentType() != null && order.getPaymentType().equals(EnumConst.PaymentType.ONLINE.name())) {
            findViewById(R.id.btnPay).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.btnPay).setVisibility(View.GONE);
        }

    }

    @OnClick(R.id.btnBuyAgain)
    public void goShoppingClick(View v) {
        Intent inet = new Intent(this, NearbyShopListActivity.class);
        startActivity(inet);
        finish();
    }

    @OnClick(R.id.btnPay)
    public void pay(View view) {
        // An id of zero or less is treated as no order.
        if (order != null && order.getId() > 0) {
            Intent intent = new Intent(this, PayChooseActivity.class);
            intent.putExtra("order", order);
            startActivity(intent);
        } else {
            Utils.toast(this, "订单不存在");
        }
    }

    @OnClick(R.id.btnCheckMyOrder)
    public void checkMyOrderClick(View v) {
        Intent intent = new Intent(this, MyOrderActivity.class);
        // The order list is started from here, and the result code is set before finish so the
        // caller sees resultCodeOrderSuccess.
        startActivityForResult(intent, ConstantCode.requestCodeMyOrder);
        setResult(ConstantCode.resultCodeOrderSuccess);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        super.unregisterReceiver(payFlowBroadcastReceiver);
    }

}
