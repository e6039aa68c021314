/*
 * Shows the products of an order with a checkbox per product for praising it, and records each
 * choice on the OrderItem itself through its praised flag. getView reuses rows through a
 * ViewHolder stored as the row's tag, and it gives each checkbox a new listener bound to that
 * row's item and label. Callers read the result back through getOrderItemList, which returns the
 * same list the adapter draws.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.OrderItem;
import cn.raldavel.fresh.user.R;

import java.util.List;

public class PraiseProductAdapter extends BaseAdapter {

	private Context context;

	private List<OrderItem> list;// 所有商品

	private OrderItem orderItem;// 某种商品

	private ViewHolder viewHolder;

	public List<OrderItem> getOrderItemList() {
		return list;
	}

	public void setOrderItemList(List<OrderItem> list) {
		this.list = list;
	}

	public PraiseProductAdapter(Context context, List<OrderItem> list) {
		this.context = context;
		// The list is kept as given, and getCount needs it to be non-null.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row looks up its views once and keeps them in the holder, while a reused row takes
		// them from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_comment_praise, null);
			convertView.setTag(viewHolder);
			// 商品名称
			viewHolder.tvProductName = (TextView) convertView
					.findViewById(R.id.tvProductName);
			// 商品价格
			viewHolder.tvProductPrice = (TextView) convertView
					.findViewById(R.id.tvProductPrice);
			// 是否赞
			viewHolder.checkBoxPraise = (CheckBox) convertView
					.findViewById(R.id.checkBoxPraise);
			// 赞+1
			viewHolder.tvPraiseNum = (TextView) convertView
					.findViewById(R.id.tvPraiseNum);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		orderItem = list.get(position);
		if (orderItem != null) {
			// Any exception while filling the row is printed, and the row is returned as far as it
			// got.
			try {
				viewHolder.tvProductName.setText(orderItem.getProductName());
				// For example, price 12.5 and package "box" give ￥12.5/box.
				viewHolder.tvProductPrice.setText("￥"
						+ orderItem.getSalesPrice() + "/"
						+ orderItem.getProductPackage());
				// The listener is replaced before setChecked, so a state change made here is
				// applied to this item and not to the item the reused row showed before.
				viewHolder.checkBoxPraise
						.setOnCheckedChangeListener(new CheckedChangeListener(
								context, viewHolder.tvPraiseNum, orderItem));
				// the item's own praise, which the listener also writes to the label
				viewHolder.checkBoxPraise.setChecked(orderItem.isPraised());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	/**
	 * Mirrors the checkbox into the label and the item. Checked shows +1 and sets praised;
	 * unchecked shows 赞 and clears it, and each state has its own text colour.
	 */
	private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		private Context context;
		private TextView tvPraiseNum;
		private OrderItem orderItem;

		public CheckedChangeListener(Context context, TextView tvPraiseNum,
				OrderItem orderItem) {
			super();
			this.context = context;
			this.tvPraiseNum = tvPraiseNum;
			this.orderItem = orderItem;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// 选中
			if (isChecked) {
				tvPraiseNum.setText("+1");
				tvPraiseNum.setTextColor(Color.parseColor("#ff6529"));
				orderItem.setPraised(true);
			} else {
				// 取消
				tvPraiseNum.setText("赞");
				tvPraiseNum.setTextColor(Color.parseColor("#999999"));
				orderItem.setPraised(false);
			}
		}
	}

	/**
	 * Holds a row's views so findViewById runs only when the row is first inflated.
	 */
	public class ViewHolder {

		TextView tvProductName;
		TextView tvProductPrice;
		CheckBox checkBoxPraise;
		TextView tvPraiseNum;
	}
}
