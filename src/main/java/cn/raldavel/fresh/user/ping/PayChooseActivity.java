/*
 * Lets the user pick a payment channel for an order passed as a serialized extra, and starts
 * payment. On create it shows the price, loads the channel list from PaymentService into the
 * adapter and preselects position 0. Pressing pay runs flag and network checks, then builds a
 * PaymentRequest from the order id, the channel code and the local IP, and asks the server for a
 * charge. The charge string is handed to the in-package WXPayEntryActivity, whose pay_result
 * decides whether PayResultActivity opens or paying is enabled again. The canPay and hasPay flags
 * carry this state across calls.
 */
package cn.raldavel.fresh.user.ping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.Order;
import cn.raldavel.fresh.common.entity.pay.PayResult;
import cn.raldavel.fresh.common.entity.pay.PayWay;
import cn.raldavel.fresh.common.entity.pay.PaymentChannel;
import cn.raldavel.fresh.common.entity.pay.PaymentRequest;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.order.PaymentService;
import cn.raldavel.fresh.common.ui.NoScrollListView;
import cn.raldavel.fresh.common.utils.DeviceUtils;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.BaseActivity;
import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.user.adapter.PaymentChannelAdapter;
import cn.raldavel.fresh.user.pay.PayResultActivity;
import cn.raldavel.fresh.utils.ValueConst;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式选择
 */
@ContentView(R.layout.activity_pay_choose)
@SuppressLint("DefaultLocale")
public class PayChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.tvTotalMoney)
	private TextView tvTotalMoney;
	@ViewInject(R.id.btnToPay)
	private Button btnToPay;

	@ViewInject(R.id.lvOtherChannels)
	private NoScrollListView lvOtherChannels;

	private PaymentChannelAdapter paymentChannelAdapter;

	/**
	 * Matched in onActivityResult to recognise the payment screen's reply.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;

	private final String tag = "现在支付";

	// Intent 传过来的值
	private Order order;

	private ProgressDialog progressDialog = null;
	private String progressDialogMsg = "支付方式初始化...";
	/**
	 * Cleared while a charge request is in flight and after a successful payment. It is set back
	 * to true in onFinish and on a failed or cancelled result.
	 */
	public boolean canPay = true;// 防止重复提交
	/**
	 * Set only by a SUCCESS result, after which clickToPay refuses to pay again.
	 */
	public boolean hasPay = false;// 防止重复提交

	/**
	 * Stays null until an enabled channel is selected. clickToPay toasts when it is still null.
	 */
	private EnumConst.PayChannel payChannel = null;

	private PayResult payResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		super.initHeader(tag);
		// The order must be parsed before initData reads it.
		parseIntent();
		// Created before initData, because loadPaymentChannels shows it.
		progressDialog = Utils.createNotCanceledDialog(this, progressDialogMsg);
		initData(order);
	}

	/**
	 * 获取转向后传递过来的值
	 */
	private void parseIntent() {
		try {
			order = (Order) getIntent().getExtras().getSerializable("order");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化数据
	 * 
	 * @param order
	 */
	private void initData(Order order) {
		BigDecimal moneyBigDecimal = order.getPayPrice();
		// Falls back to the total price when there is no pay price. For example, payPrice null and
		// totalPrice 12.50 shows "￥12.50元".
		if (moneyBigDecimal == null) {
			moneyBigDecimal = order.getTotalPrice();
		}
		tvTotalMoney.setText("￥" + moneyBigDecimal.toString() + "元");

		// The adapter is installed before loading, so the load callback has an adapter to fill.
		initPaymentChannels();
		loadPaymentChannels();
	}

	/**
	 * 初始化支付方式列表等
	 */
	private void initPaymentChannels() {
		paymentChannelAdapter = new PaymentChannelAdapter(PayChooseActivity.this);
		lvOtherChannels.setAdapter(paymentChannelAdapter);
		lvOtherChannels.setOnItemClickListener(PayChooseActivity.this);
	}

	/**
	 * 立即支付
	 * 
	 * @param view
	 */
	@OnClick(R.id.btnToPay)
	public void clickToPay(View view) {
		// Checks run in order: already paid, request in flight, no network, no local IP. Each one
		// toasts and returns.
		if (hasPay) {
			Utils.toast(this, "此订单已支付");
			return;
		}
		if (!canPay) {
			Utils.toast(this, "支付中......");
			return;
		}
		if (!DeviceUtils.networkIsAvailable(this)) {
			Utils.toast(this, "网络未连接，无法支付");
			return;
		}
		// The local IP goes into the request, and a null or empty IP is treated as no network.
		String ip = DeviceUtils.getLocalHostIp();
		if (ip == null || "".equals(ip)) {
			Utils.toast(this, "网络未连接，无法支付");
			return;
		}
		if (payChannel != null) {
			// Each case passes its own channel code. Any other value sends nothing.
			switch (payChannel) {
			case ALIPAY:
				charge(new PaymentRequest(order.getId(), EnumConst.PayChannel.ALIPAY.getCode(), ip));// 支付宝
				break;
			case WX:
				charge(new PaymentRequest(order.getId(), EnumConst.PayChannel.WX.getCode(), ip));// 微信
				break;
			case UPMP:
				charge(new PaymentRequest(order.getId(), EnumConst.PayChannel.UPMP.getCode(), ip));// 银联
				break;
			case BFB:
				charge(new PaymentRequest(order.getId(), EnumConst.PayChannel.BFB.getCode(), ip));// 百度钱包
				break;
			default:
				break;
			}
		} else {
			Utils.toast(this, "没有支付方式");
		}
	}

	/**
	 * 构造支付方式数据源
	 * 
	 * @return
	 */
	private List<PayWay> initPayWays() {
		List<PayWay> list = new ArrayList<PayWay>();
		list.add(new PayWay(R.drawable.zhifubai, "支付宝", "支付宝安全支付", EnumConst.PayChannel.ALIPAY));
		list.add(new PayWay(R.drawable.weixin, "微信支付", "微信安全支付", EnumConst.PayChannel.WX));
		list.add(new PayWay(R.drawable.logo_yinlian, "银联", "银联快捷支付", EnumConst.PayChannel.UPMP));
		list.add(new PayWay(R.drawable.logo_baiduqianbao, "百度钱包", "百度钱包支付", EnumConst.PayChannel.BFB));
		return list;
	}

	/**
	 * 拉取支付凭证
	 * 
	 * @param paymentRequest
	 */
	private void charge(PaymentRequest paymentRequest) {
		PaymentService paymentService = ServiceUtils.getService(this, PaymentService.class);
		// The charge is sent only when Utils.isPreparedToRequestData returns true for the current
		// canPay.
		if (Utils.isPreparedToRequestData(PayChooseActivity.this, 0, canPay, "支付中")) {
			// Cleared before the call, so a second tap during the request hits the "支付中......"
			// toast in clickToPay.
			canPay = false;
			paymentService.charge(paymentRequest, new BussinessCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.d("charge", responseInfo.result.toString());
					Intent intent = new Intent();
					String packageName = getPackageName();
					// Targets `<package>.wxapi.WXPayEntryActivity` inside this app, using the
					// app's own package name.
					ComponentName componentName = new ComponentName(packageName,
							packageName + ".wxapi.WXPayEntryActivity");
					intent.setComponent(componentName);
					// The server's charge string is passed unchanged under the payment screen's
					// expected extra key.
					intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", responseInfo.result);
					startActivityForResult(intent, REQUEST_CODE_PAYMENT);
				}

				@Override
				public void onBussinessException(int result, String msg) {
					Utils.toast(PayChooseActivity.this, "支付异常");
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Runs after the request ends, so canPay is true again even after the payment
					// screen has been launched.
					canPay = true;
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK and RESULT_CANCELED are handled. Other result codes leave both flags
		// unchanged.
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				// parsePayResult always builds an object, so the else branch can read its type.
				payResult = parsePayResult(data.getExtras());
				if (payResult != null && payResult.getType() == EnumConst.PayResultType.SUCCESS) {
					canPay = false;
					hasPay = true;
					gotoShowPayResult(PayChooseActivity.this);
				} else {
					canPay = true;
					hasPay = false;
					Utils.alert(PayChooseActivity.this, payResult.getType().getName());
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				canPay = true;
				hasPay = false;
				Utils.alert(PayChooseActivity.this, "支付失败");
			}
		}
	}

	/**
	 * 跳转到支付结果
	 * 
	 * @param activity
	 */
	private void gotoShowPayResult(Activity activity) {
		Intent intent = new Intent(activity, PayResultActivity.class);
		intent.putExtra("orderId", order.getId());
		activity.startActivity(intent);
		// Finishing removes this screen, so going back from the result page does not return to
		// channel choice.
		activity.finish();
	}

	/**
	 * 解析支付结果
	 * 
	 * @param bundle
	 * @return
	 */
	private PayResult parsePayResult(Bundle bundle) {
		String result = bundle.getString("pay_result");
		String errorMsg = bundle.getString("error_msg");
		String extraMsg = bundle.getString("extra_msg");
		EnumConst.PayResultType payResultType = EnumConst.PayResultType.Other;
		try {
			// Trimmed and uppercased, so "success" maps to SUCCESS. A null or unknown value
			// throws, is caught, and leaves Other.
			payResultType = EnumConst.PayResultType.valueOf(result.trim().toUpperCase());
		} catch (Exception e) {
			e.printStackTrace();
		}

		PayResult payResult = new PayResult(payResultType, errorMsg, extraMsg);
		return payResult;
	}

	public void loadPaymentChannels() {
		PaymentService paymentService = ServiceUtils.getService(this, PaymentService.class);
		progressDialog.show();
		paymentService.payChannels(new BussinessCallBack<List<PaymentChannel>>() {
			@Override
			public void onSuccess(ResponseInfo<List<PaymentChannel>> responseInfo) {
				// The loaded list is kept in the static ValueConst.paymentChannels as well as in
				// the adapter.
				ValueConst.paymentChannels = responseInfo.result;
				paymentChannelAdapter.setPaymentChannels(ValueConst.paymentChannels);
				// Preselects the first channel. If that channel is disabled, a toast appears and
				// payChannel stays null.
				clickToChoosePayChannel(0);
				paymentChannelAdapter.notifyDataSetChanged();
			}

			@Override
			public void onBussinessException(int result, String msg) {
				Utils.toast(PayChooseActivity.this, "支付方式初始化失败,请退出重试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		clickToChoosePayChannel(position);
	}

	/**
	 * 选择支付方式
	 * 
	 * @param position
	 */
	private void clickToChoosePayChannel(int position) {
		try {
			PaymentChannel paymentChannel = (PaymentChannel) paymentChannelAdapter.getItem(position);
			if (paymentChannel != null) {
				if (paymentChannel.isEnable()) {
					// The code is uppercased to an enum name, so "alipay" becomes ALIPAY. An
					// unknown code throws, is caught, and keeps the previous choice.
					payChannel = EnumConst.PayChannel.valueOf(paymentChannel.getCode().toUpperCase());
					// The adapter's check is reached only when the channel is enabled and its code
					// maps to a PayChannel.
					paymentChannelAdapter.check(position);
				} else {
					Utils.toast(PayChooseActivity.this, paymentChannel.getName() + "未开通");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
