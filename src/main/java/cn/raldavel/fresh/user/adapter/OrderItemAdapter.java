/*
 * List adapter for the products in an order. Each row shows the product name, the sales price
 * prefixed with the yuan sign, and the ordered quantity prefixed with "x".
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.OrderItem;
import cn.raldavel.fresh.common.ui.AbstractItemAdapter;
import cn.raldavel.fresh.user.R;

import java.util.List;

/**
 *  订单产品明细的listviewadapter
 */
public class OrderItemAdapter extends AbstractItemAdapter<OrderItem>{
	public OrderItemAdapter(Context context, int viewResourceId, List<OrderItem> data){
		super(context, viewResourceId, data);
	}
	
	@Override
	protected void fillInView(int position, View convertView, OrderItem row){
		TextView tv_my_order_product = (TextView)convertView.findViewById(R.id.tv_my_order_product);
		TextView tv_my_order_item_price = (TextView)convertView.findViewById(R.id.tv_my_order_item_price);
		TextView tv_my_order_item_num = (TextView)convertView.findViewById(R.id.tv_my_order_item_num);
		
		tv_my_order_product.setText(row.getProductName());
		// toString is called on the price and the quantity, so a null row, price or quantity
		// throws NullPointerException here.
		tv_my_order_item_price.setText("￥"+row.getSalesPrice().toString());
		tv_my_order_item_num.setText("x"+row.getOrderQty().toString());
	}
}
