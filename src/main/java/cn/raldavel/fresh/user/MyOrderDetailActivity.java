/*
 * Shows one order's details: status, delivery window, prices, first promotion, consignee, line
 * items, shipping fee, delivery type and buyer comment. It then asks the payment and order
 * services for refund status and decline reason. The order comes from the launching intent, either
 * as a serialized "Order" extra or as an "orderId" string extra that starts an asynchronous fetch.
 * A fetched order, whether from that extra or from the refresh button, comes back through
 * getOrderById, which stores it in the order field, re-renders the screen and broadcasts it
 * locally under action "reforderlist". All rendering goes through showViewData, which looks up
 * views by id and so needs the injected layout to be in place.
 */
package cn.raldavel.fresh.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.Comments;
import cn.raldavel.fresh.common.entity.Order;
import cn.raldavel.fresh.common.entity.OrderItem;
import cn.raldavel.fresh.common.entity.PaymentDecline;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.order.OrderService;
import cn.raldavel.fresh.common.service.order.PaymentService;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.common.utils.OrderStatus;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.utils.Util;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 订单跟踪</p>
 * 
 */
@ContentView(R.layout.my_order_detaill)
public class MyOrderDetailActivity extends BaseActivity {
	private final String tag = "订单详情";
	/**
	 * Order currently on screen; stays null until an intent extra or a successful fetch supplies
	 * one, and btnRefClick needs it to know which id to fetch again.
	 */
	private Order order = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the @ContentView layout and the @OnClick handlers; initHeader and showViewData
		// below look up views, so this must come first.
		ViewUtils.inject(this);
		// 设置请求页面头信息
		initHeader(tag);
		// 加载页面数据
		showViewData(null);
	}

	/**
	 * <p>Description: 刷新订单信息</p>
	 * @return void
	 */
	@OnClick(R.id.btnRef)
    public void btnRefClick(View v) {
		// When the screen was opened with only an orderId and that fetch has not succeeded yet,
		// order is still null, so refresh shows the failure toast instead.
		if(order!=null){
			getOrderById(order.getId());
		}else{
			Utils.toast(this, "订单刷新失败");
		}
	}
	
	/**
	 * <p>
	 * Description: 拨打电话
	 * </p>
	 * 
	 * @return void
	 */
	@OnClick(R.id.LayPhone)
	public void phoneEvent(View view) {
		TextView textphone = (TextView) findViewById(R.id.tv_my_order_phone);
		// The number is whatever text showViewData last put in the phone view, so text 12345
		// becomes tel:12345.
		String tempPhone = "tel:" + textphone.getText().toString();
		// ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tempPhone));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * <p>
	 * Description: 加载页面订单数据
	 * </p>
	 * 
	 * @return void
	 */
	private void showViewData(Order myorder) {
		// 查询订单详情
		if (myorder != null) {
			order = myorder;
		} else {
			// A serialized Order extra wins over orderId when both are present.
			if (getIntent().getExtras().containsKey("Order")) {
				order = (Order) getIntent().getSerializableExtra("Order");
			} else if(getIntent().getExtras().containsKey("orderId")){
				// The id arrives as a String and is parsed here; the fetch is asynchronous, so on
				// this path order is still null below and the views are filled only when
				// getOrderById calls back into this method.
				long orderId = Long.parseLong(getIntent().getExtras().getString("orderId"));
				getOrderById(orderId);
			} else {
				Utils.toast(this, "没有获取到订单信息,请退出重试");
			}
		}
		// With no order known yet, every view keeps its layout default and the refund and decline
		// queries are not sent.
		if (order != null) {
			// 订单状态
			TextView tvOrderStatus = (TextView) findViewById(R.id.tv_my_order_detail_status);
			LinearLayout LayoutOrderaddress=(LinearLayout)findViewById(R.id.LayoutOrderaddress);
			// 显示文本
			tvOrderStatus.setText(OrderStatus.valueOf(order.getStatus())
					.getText());

			// 订单配送时间
			TextView tvOrderSendTime = (TextView) findViewById(R.id.tv_my_order_detail_sendtime);
			DateFormat dy = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat dh = new SimpleDateFormat("HH:mm");

			// Date comes from the begin time only, followed by begin and end clock times, e.g.
			// 09:00 to 11:30 reads "<begin date> 09:00-11:30"; a window crossing midnight still
			// shows only the begin date.
			String sendTime = dy.format(order.getDeliveryTimeBegin()) + " "
					+ dh.format(order.getDeliveryTimeBegin()) + "-"
					+ dh.format(order.getDeliveryTimeEnd());
			// 显示信息
			tvOrderSendTime.setText(sendTime);

			// 订单总价
			TextView tvOrderCost = (TextView) findViewById(R.id.tv_my_order_cost);
			tvOrderCost.setText("￥" + order.getTotalPrice().toString());
			// 订单实付
			TextView tvOrderPay = (TextView) findViewById(R.id.tv_my_order_pay);
			// Falls back to the total price when no paid amount is set, so both rows then show the
			// same figure.
			if(order.getPayPrice()!=null){
				tvOrderPay.setText("￥" + order.getPayPrice().toString());
			}else{
				tvOrderPay.setText("￥" + order.getTotalPrice().toString());
			}
			// 优惠金额
			TextView tvOrderAmd = (TextView) findViewById(R.id.tv_my_order_youhuiam);
			TextView textYouhuiTip =(TextView)findViewById(R.id.tv_my_order_youhuiTip);
			// 显示优惠金额
			if (order.getPromotionNameList() != null&&order.getPromotionNameList().size()>0) {
				textYouhuiTip.setVisibility(View.VISIBLE);
				tvOrderAmd.setVisibility(View.VISIBLE);
				//只显示第一个优惠
				if(order.getPromotionNameList().get(0)!=null){
					tvOrderAmd.setText(order.getPromotionNameList().get(0).toString());
				}
			} else if (order.getPromotionCouponNameList() != null&&order.getPromotionCouponNameList().size()>0) {
				textYouhuiTip.setVisibility(View.VISIBLE);
				tvOrderAmd.setVisibility(View.VISIBLE);
				//只显示第一个优惠
				if(order.getPromotionCouponNameList().get(0)!=null){
					tvOrderAmd.setText(order.getPromotionCouponNameList().get(0).toString());
				}
			} else{
				textYouhuiTip.setVisibility(View.GONE);
				tvOrderAmd.setVisibility(View.GONE);
			}
			// 送货地址
			// 收货人名
			TextView tvOrderUser = (TextView) findViewById(R.id.tv_my_order_detail_user);
			tvOrderUser.setText(order.getAddress().getContactName());
			// The address row is hidden only for an exactly empty string; a blank or whitespace
			// address still shows it.
			if(!"".equals(order.getAddress().getAddress())){
				LayoutOrderaddress.setVisibility(View.VISIBLE);
				TextView tvOrderAddress = (TextView) findViewById(R.id.tv_my_order_detail_address);
				tvOrderAddress.setText(order.getAddress().getAddress());
			}else{
				LayoutOrderaddress.setVisibility(View.GONE);
			}
			// 手机号
			TextView tvOrderPhone = (TextView) findViewById(R.id.tv_my_order_phone);
			tvOrderPhone.setText(order.getAddress().getPhone());
			// 订单号
			TextView tvOrderNO = (TextView) findViewById(R.id.tv_my_order_detail_no);
			tvOrderNO.setText(order.getOrderNo());
			
			//支付方式
			TextView tvPayType = (TextView) findViewById(R.id.tvPayType);
			// PaymentType.valueOf needs the order's payment type string to match a constant name
			// exactly, the same rule OrderStatus.valueOf applies to the status above.
			tvPayType.setText(EnumConst.PaymentType.valueOf(order.getPaymentType()).getText());

			// 下单时间
			TextView tvOrderTime = (TextView) findViewById(R.id.tv_my_order_detail_time);
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			tvOrderTime.setText(df.format(order.getOrderDate()));

			// 菜店
			TextView tvOrderShop = (TextView) findViewById(R.id.tv_my_order_detail_shop);
			tvOrderShop.setText(order.getShopName());

			// 产品列表加载
			LinearLayout llContainer = (LinearLayout) findViewById(R.id.ll_my_order_detaill_container);
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 清空产品列表
			llContainer.removeAllViews();
			// The container is cleared just above so that re-rendering after a refresh replaces
			// the rows instead of appending a second copy.
			for (OrderItem item : order.getItems()) {
				View itemView = mInflater.inflate(R.layout.order_item, null);
				TextView tvProduct = (TextView) itemView
						.findViewById(R.id.tv_my_order_product);
				// The item object itself is shortened: a 20-character name becomes its first 15
				// characters plus "...", and rendering it again gives the same 18-character text
				// because truncation keeps the first 15.
				if(item.getProductName().length()>15){
					item.setProductName(item.getProductName().substring(0, 15)+"...");
				}
				tvProduct.setText(item.getProductName());
				TextView tvPrice = (TextView) itemView
						.findViewById(R.id.tv_my_order_item_price);
				tvPrice.setText("￥" + item.getSalesPrice().toString());
				TextView tvNum = (TextView) itemView
						.findViewById(R.id.tv_my_order_item_num);
				tvNum.setText("x" + item.getOrderQty());
				llContainer.addView(itemView);
			}
			// 产品总数
			TextView tvOrderCount = (TextView) findViewById(R.id.tv_my_order_detail_count);
			// Counts line items, not units: two items with quantities 3 and 1 show 共2件.
			tvOrderCount.setText("共" + order.getItems().size() + "件");

			// 加载账单详情与配送费
			// 配送费
			//账单详情
			TextView tvOrderSendCost = (TextView) findViewById(R.id.tv_order_detail_sendcost);
			tvOrderSendCost.setText("￥" + order.getShipFee().toString());
			TextView tvOrderRemark = (TextView) findViewById(R.id.tv_order_detail_remark);
			tvOrderRemark.setText(order.getComments());
			Comments comment= order.getCommentsInfo();
			
			//配送方式
			TextView tvdeliveryType = (TextView) findViewById(R.id.tv_SdeliveryType);
			tvdeliveryType.setText(Util.getDeliveryType(order.getDeliveryType()));
		
			// Self-pickup orders hide the freight row.
			if(Util.getDeliveryType(order.getDeliveryType()).equals("自提") )
			{
				LinearLayout lyyf =(LinearLayout)findViewById(R.id.Layout_yf); 
				lyyf.setVisibility(View.GONE);
			}
			
            // 评论
			if (comment != null) {
				findViewById(R.id.order_coment).setVisibility(View.VISIBLE);
				TextView tvCommentUser = (TextView) findViewById(R.id.tvCommentUser);
				tvCommentUser.setText(comment.getCommentUser());

				// 星
				List<Integer> listStarId = new ArrayList<Integer>();
				listStarId.add(R.id.ivStar1);
				listStarId.add(R.id.ivStar2);
				listStarId.add(R.id.ivStar3);
				listStarId.add(R.id.ivStar4);
				listStarId.add(R.id.ivStar5);

				for (int i = 0; i < listStarId.size(); i++) {
					// Star i is lit when i < star, so a rating of 3 lights the first three and
					// grays the last two; 0 grays all five and anything above 5 lights all.
					if (i <= comment.getStar() - 1) {
						ImageView imageStar = (ImageView) findViewById(listStarId
								.get(i));
						imageStar.setImageResource(R.drawable.star);
					} else {
						ImageView imageStar = (ImageView) findViewById(listStarId
								.get(i));
						imageStar.setImageResource(R.drawable.star_gray);
					}
				}

				// 评论满意度
				TextView tvAppraise = (TextView) findViewById(R.id.tvAppraise);
				tvAppraise.setText(comment.getSatisfied());
				DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");

				// 评论日期
				TextView tvOrderdate = (TextView) findViewById(R.id.tvOrderdate);
				tvOrderdate.setText(df2.format(comment.getCommentDate()));

				// 评论信息
				TextView tvCommentContent = (TextView) findViewById(R.id.tvCommentContent);
				tvCommentContent.setText(comment.getComment());

				// 赞
				if (comment.getProducts().size() > 0) {
					// Names are joined with a comma after each and the last comma is cut off, so
					// ["a","b"] becomes "a,b," and then "a,b".
					String strProduct = "";
					for (String p : comment.getProducts()) {
						strProduct += p + ",";
					}

					if (strProduct.length() > 0) {
						strProduct = strProduct.substring(0,
								strProduct.length() - 1);
					}

					TextView tv = (TextView) findViewById(R.id.tvProduts);
					tv.setText(strProduct);
					findViewById(R.id.llZan).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.llZan).setVisibility(View.GONE);
				}
			} else {
				findViewById(R.id.order_coment).setVisibility(View.GONE);
			}
            
			//检测退款状态
			checkOrderRefundStatus(order.getId());
			
			//检测是否有拒付信息
			showDeclineInfo(order.getId(),OrderStatus.valueOf(order.getStatus().trim()));
		}
	}
	
	/**
	 * <p>Description: 检查退款状态</p>
	 * 	@return void
	 */
	private void checkOrderRefundStatus(long id){
		// Asynchronous; the result only updates the refund label through showRefundStatus.
		PaymentService paymentService = ServiceUtils.getService(this, PaymentService.class);
		paymentService.refundStatus(id, new BussinessCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.i("退款进度", "退款成功");
				try {
					// The response text must equal a RefundStatus constant name; any other text
					// throws, is caught here, and leaves the refund label as it was.
					EnumConst.RefundStatus refundStatus = EnumConst.RefundStatus.valueOf(response.result);
					showRefundStatus(refundStatus);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onBussinessException(int errorCode, String errorMessage) {
				Utils.toast(MyOrderDetailActivity.this, errorMessage);
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
	/**
	 * <p>Description: 显示退款状态</p>
	 * 	@return void
	 */
	private void showRefundStatus(EnumConst.RefundStatus refundStatus){
		TextView tvRefund = (TextView) findViewById(R.id.tvRefund);
		// NotYet or null hides the label with INVISIBLE, which keeps its space; any other status
		// shows "(text)".
		if(refundStatus==null||refundStatus == EnumConst.RefundStatus.NotYet){
			tvRefund.setVisibility(View.INVISIBLE);
		}else{
			tvRefund.setVisibility(View.VISIBLE);
			tvRefund.setText("(" + refundStatus.getText() + ")");
		}
	}
	
	/**
	 * <p>Description: 显示拒付信息</p>
	 * 	@return void
	 */
	private void showDeclineInfo(long orderId, OrderStatus orderStatus){
		// Hidden first so a re-render for an order no longer in a decline or shipped state drops a
		// reason shown earlier; only DECLINECLOSE, DECLINEING and SHIPPED trigger the query.
		findViewById(R.id.llDeclineReason).setVisibility(View.GONE);
		if(orderStatus == OrderStatus.DECLINECLOSE || orderStatus ==OrderStatus.DECLINEING || orderStatus == OrderStatus.SHIPPED){
			OrderService orderService = ServiceUtils.getService(this, OrderService.class);
			orderService.getDecline(orderId, new BussinessCallBack<PaymentDecline>() {
				@Override
				public void onSuccess(ResponseInfo<PaymentDecline> response) {
					// A null result leaves the reason row hidden.
					if(response.result!=null){
						findViewById(R.id.llDeclineReason).setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.tvDeclineReason)).setText(response.result.getDeclineReason());
					}
				}
				@Override
				public void onBussinessException(int errorCode, String errorMessage) {
					Utils.toast(MyOrderDetailActivity.this, errorMessage);
				}
			});
		}
	}

	/**
	 * <p>Description: 根据订单Id获取订单详情</p>
	 * 	@return void
	 */
	private void getOrderById(long orderId) {
		OrderService oSvc = ServiceUtils.getService(this, OrderService.class);
		oSvc.get(orderId, new BussinessCallBack<Order>() {
			@Override
			public void onBussinessException(int errorCode, String errorMessage) {
				Utils.toast(MyOrderDetailActivity.this, errorMessage);
			}
			@Override
			public void onSuccess(ResponseInfo<Order> response) {
				if (response.result == null) // no order: the screen keeps what it shows
					return;
				// Re-rendering also stores the order and sends the refund and decline queries
				// again for it.
				showViewData(response.result);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("Order", response.result);
				intent.putExtras(bundle);
				intent.setAction("reforderlist");
				// Sends the updated order under action "reforderlist" so receivers registered with
				// the local broadcast manager can pick up the fresh copy.
				localBroadcastManager.sendBroadcast(intent);
				Utils.toast(MyOrderDetailActivity.this, "成功获取到订单信息");
			}
		});
	}
}
