/*
 * Builds the rows of a list of a user's orders from the Order objects held in listData. Callers
 * fill the list through addData, replaceItem and removeItem. getView then draws each order: its
 * number, time, shop and status, up to three product lines, and its totals, and it picks which
 * action buttons show from the status and payment type. The one OnClickListener given at
 * construction is attached to the product container and to every button, and each of these views
 * carries its Order as tag so the handler can tell which order was acted on. Only clear refreshes
 * the list; the other changes need a notifyDataSetChanged call.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.Order;
import cn.raldavel.fresh.common.entity.OrderItem;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.common.utils.OrderStatus;
import cn.raldavel.fresh.user.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	private List<Order> listData;
	private View.OnClickListener onClickListener;
	private Context context;
	private LayoutInflater mInflater;

	public MyOrderAdapter(Context context, View.OnClickListener onClickListener) {
		listData = null;
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.onClickListener = onClickListener;
		listData = new ArrayList<Order>();
	}

	/**
	 * Appends without notifying the view, so the new order shows only after notifyDataSetChanged
	 * is called.
	 */
	public void addData(Order data) {
		listData.add(data);
	}

	public void clear() {
		listData.clear();
		notifyDataSetChanged();
	}

	/**
	 * Removal goes by Order's equals; when no entry matches it returns false and leaves the list
	 * unchanged.
	 */
	public boolean removeItem(Order order) {
		return listData.remove(order);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	/**
	 * 根据订单id，替换list集合中的数据
	 */
	public void replaceItem(Order o) {
		// Every entry whose id matches is overwritten, not just the first, and the view is not
		// notified here.
		for (int i = 0; i < listData.size(); i++) {
			if (listData.get(i).getId() == o.getId()) {
				listData.set(i, o);
			}
		}

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused, so every text, colour, tag and visibility below is set again on each
		// call.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.my_order_item, null);

		Order order = listData.get(position);

		// 显示订单号
		TextView tvOrderNo = (TextView) convertView
				.findViewById(R.id.tv_my_order_no);
		tvOrderNo.setText(order.getOrderNo());

		// 显示下单时间
		TextView tvOrderTime = (TextView) convertView
				.findViewById(R.id.tv_my_order_time);
		// The pattern gives the date as year-month-day followed by 24-hour time to the minute.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		tvOrderTime.setText(df.format(order.getOrderDate()));

		// 显示店铺名字
		TextView tvShopName = (TextView) convertView
				.findViewById(R.id.tv_my_order_shop);
		tvShopName.setText(order.getShopName());

		// 显示状态文字
		OrderStatus status = OrderStatus.valueOf(order.getStatus());
		TextView tvStatus = (TextView) convertView
				.findViewById(R.id.tv_my_order_status);
		// Text and colour are set only when the lookup yields a status, so otherwise a reused row
		// keeps its earlier status text. CANCELLED and COMMENTED get the content colour and every
		// other status the emphasis colour.
		if (status != null) {
			tvStatus.setText(status.getText());
			// 根据订单状态设置字体颜色
			if (status == OrderStatus.CANCELLED || status == OrderStatus.COMMENTED) {
				tvStatus.setTextColor(context.getResources().getColor(
						R.color.content_text_color));
			} else {
				tvStatus.setTextColor(context.getResources().getColor(
						R.color.emphasize_text_color));
			}
		}
		// 具体的商品名称
		int i = 0;
		LinearLayout llContainer = (LinearLayout) convertView
				.findViewById(R.id.ll_my_order_item_container);
		// Product rows left from an earlier order are dropped before the new ones are added.
		llContainer.removeAllViews();
		for (OrderItem item : order.getItems()) {
			View itemView = mInflater.inflate(R.layout.order_item, null);
			TextView tvProduct = (TextView) itemView
					.findViewById(R.id.tv_my_order_product);
			// 商品名称最多显示15个字符，超过部分用...来代替
			if (item.getProductName().length() > 15) {
				item.setProductName(item.getProductName().substring(0, 15) + "...");
			}
			tvProduct.setText(item.getProductName());
			TextView tvPrice = (TextView) itemView
					.findViewById(R.id.tv_my_order_item_price);
			tvPrice.setText("￥" + item.getSalesPrice().toString());
			TextView tvNum = (TextView) itemView
					.findViewById(R.id.tv_my_order_item_num);
			tvNum.setText("x" + item.getOrderQty());
			llContainer.addView(itemView);
			// At most three product rows are shown: views are added for i = 0, 1 and 2, and the
			// loop stops right after the third.
			if (i == 2) {
				break;
			}
			i++;
		}
		// 设置跳转事件
		llContainer.setTag(order);
		llContainer.setOnClickListener(onClickListener);

		TextView tvCount = (TextView) convertView
				.findViewById(R.id.tv_my_order_count);
		// The count uses every item, so an order of five items shows 共5件 while only three rows are
		// listed.
		tvCount.setText("共" + order.getItems().size() + "件");

		TextView tvCost = (TextView) convertView
				.findViewById(R.id.tv_my_order_cost);

		tvCost.setText("￥" + order.getTotalPrice());

		TextView tvPay = (TextView) convertView
				.findViewById(R.id.tv_my_order_pay);
		// A missing pay price leaves just the currency sign.
		tvPay.setText("￥" + (order.getPayPrice() != null ? order.getPayPrice().toString() : ""));

		// The status is looked up again, this time from the trimmed string, for the button logic
		// below; the payment type is read from its trimmed string too.
		OrderStatus orderStatus = OrderStatus.valueOf(order.getStatus().trim());
		EnumConst.PaymentType paymentType = EnumConst.PaymentType
				.valueOf(order.getPaymentType().trim());

		Button btnCancle = (Button) convertView
				.findViewById(R.id.btn_my_order_cancle);
		Button btnDelete = (Button) convertView
				.findViewById(R.id.btn_my_order_delete);

		btnDelete.setOnClickListener(onClickListener);
		btnDelete.setTag(order);
		btnCancle.setTag(order);
		// Cancel is offered only while the order awaits payment or shipment, and its listener is
		// attached only in that case.
		if (orderStatus == OrderStatus.AWAIT_PAY
				|| orderStatus == OrderStatus.AWAIT_SHIPPED) {
			btnCancle.setVisibility(View.VISIBLE);
			btnCancle.setOnClickListener(onClickListener);
			btnCancle.setText("取消");
		} else {
			btnCancle.setVisibility(View.GONE);
		}
		// 根据订单状态显示去支付、去评论等按钮
		Button btnOrderReject = (Button) convertView
				.findViewById(R.id.btnOrderReject);
		
		Button btnOrderManager = (Button) convertView
				.findViewById(R.id.btnOrderManager);
		
		
		btnOrderManager.setTag(order);
		btnOrderReject.setTag(order);
		
		btnOrderManager.setOnClickListener(onClickListener);
		btnOrderReject.setOnClickListener(onClickListener);
		
		//初始化不显示
		btnOrderReject.setVisibility(View.GONE);
		btnOrderManager.setVisibility(View.GONE);
		btnDelete.setVisibility(View.GONE);
				
		// The pay button needs AWAIT_PAY with online payment. Delete shows only for CANCELLED.
		// SHIPPED shows both the comment and reject buttons. Any other case, AWAIT_PAY with
		// another payment type included, leaves all three hidden.
		if (orderStatus == OrderStatus.AWAIT_PAY
				&& paymentType == EnumConst.PaymentType.ONLINE) {
			 
			btnOrderManager.setText("去支付");
			btnOrderManager.setVisibility(View.VISIBLE);

		} else if (orderStatus == OrderStatus.AWAIT_SHIPPED
				|| orderStatus == OrderStatus.CANCELLED) {
			btnOrderManager.setVisibility(View.GONE);
			if (orderStatus == OrderStatus.CANCELLED) {
				btnDelete.setVisibility(View.VISIBLE);
			}
		} else if (orderStatus == OrderStatus.SHIPPED) {
			btnOrderManager.setText("去评论");
			btnOrderReject.setVisibility(View.VISIBLE);
			btnOrderManager.setVisibility(View.VISIBLE);

		} else if (orderStatus == OrderStatus.COMMENTED) {
			btnOrderManager.setVisibility(View.GONE);

		} else {
			btnOrderManager.setVisibility(View.GONE);
			
		}
		return convertView;

	}

}
