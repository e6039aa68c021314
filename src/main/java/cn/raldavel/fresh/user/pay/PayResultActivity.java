/*
 * Shows the outcome of paying an order. The order id comes from the launching intent, and the
 * order is fetched through OrderService while a progress dialog is shown. The order is then marked
 * as paid or still paying. When it is paid, local "pay_flow_status" and "refresh_user_order_list"
 * broadcasts are sent. Clicks on this listener, including the header's refresh button, repeat the
 * query.
 */
package cn.raldavel.fresh.user.pay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.Order;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.order.OrderService;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.common.utils.OrderStatus;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.BaseActivity;
import cn.raldavel.fresh.user.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 显示支付结果
 */
@ContentView(R.layout.activity_pay_result)
public class PayResultActivity extends BaseActivity implements View.OnClickListener {

	private final String tag = "支付结果 ";

	@ViewInject(R.id.llOrderInfo)
	private LinearLayout llOrderInfo;
	@ViewInject(R.id.cbPayResult)
	private CheckBox cbPayResult;
	@ViewInject(R.id.tvPayResult)
	private TextView tvPayResult;
	@ViewInject(R.id.tvOrderNo)
	private TextView tvOrderNo;
	@ViewInject(R.id.tvMoney)
	private TextView tvMoney;
	@ViewInject(R.id.tvStatus)
	private TextView tvStatus;

	// Intent 传过来的值
	private long orderId;
	private Order order;

	private final String progressDialogMsg = "订单支付信息获取中...";
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		super.initHeader(tag, this);
		((Button) findViewById(R.id.btnRight)).setText("刷新");
		// The dialog must exist before queryOrderById, which shows it.
		progressDialog = Utils.createProgressDialog(this, progressDialogMsg);
		parseIntentData();
		queryOrderById(orderId);
	}

	/**
	 * 处理页面转向时传过来的值
	 */
	private void parseIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("orderId")) {
			// Read as a long, matching the long id that PayInterface and PayChooseActivity put
			// under "orderId".
			orderId = bundle.getLong("orderId");
		}
	}

	/**
	 * 根据订单id查询订单
	 * 
	 * @param orderId
	 */
	private void queryOrderById(long orderId) {
		OrderService orderService = ServiceUtils.getService(this, OrderService.class);
		progressDialog.show();
		orderService.get(orderId, new BussinessCallBack<Order>() {
			@Override
			public void onSuccess(ResponseInfo<Order> responseInfo) {
				// The order block is shown only on success and hidden on a business error, so a
				// failed refresh hides earlier data.
				llOrderInfo.setVisibility(View.VISIBLE);
				showOrder(responseInfo.result);
			}

			@Override
			public void onBussinessException(int result, String msg) {
				Utils.toast(PayResultActivity.this, msg);
				llOrderInfo.setVisibility(View.GONE);
				tvPayResult.setText("订单信息查询失败");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Dismisses the dialog shown before the call.
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * 显示订单信息
	 * 
	 * @param order
	 */
	private void showOrder(Order order) {
		// Paid only when the trimmed status is AWAIT_SHIPPED and the payment type is ONLINE; any
		// other, null or unknown status or type gives the in-progress text.
		if (order.getStatus() == null || "".equals(order.getStatus())
				|| !OrderStatus.AWAIT_SHIPPED.name().equals(order.getStatus().trim())
				|| order.getPaymentType() == null
				|| !EnumConst.PaymentType.ONLINE.name().equals(order.getPaymentType().trim())) {
			tvPayResult.setText("订单支付中");
			cbPayResult.setChecked(false);
		} else {
			tvPayResult.setText("订单支付完成");
			cbPayResult.setChecked(true);
			localBroadcastManager.sendBroadcast(new Intent("pay_flow_status"));// 通知订单流程页面启用
			localBroadcastManager.sendBroadcast(new Intent("refresh_user_order_list"));// 告诉个人订单列表刷新
		}
		// Number and amount are filled for both the paid and the paying cases.
		tvOrderNo.setText(order.getOrderNo());
		tvMoney.setText("￥" + order.getPayPrice().toString());
		try {
			// valueOf throws for a null, padded or unknown status, and the catch leaves tvStatus
			// unchanged. For example, " AWAIT_SHIPPED " passes the trimmed paid check but fails
			// here.
			tvStatus.setText(OrderStatus.valueOf(order.getStatus()).getText());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Re-queries the same orderId, so the result view shows the server's current order state.
		queryOrderById(orderId);
	}
}
