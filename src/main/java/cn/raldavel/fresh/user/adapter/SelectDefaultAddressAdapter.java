/*
 * Lists customer addresses below a fixed first row that is the "add new address" entry. That row
 * comes from a blank CustomerAddress placeholder, which the constructor and clear put at index 0
 * through fixData. Real addresses therefore start at position 1, and getRealCount leaves the
 * placeholder out. ModeType switches the rows between selection mode, which highlights the default
 * address, and edit mode, which shows edit and delete buttons that call the caller's listener.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldavel.fresh.common.service.address.CustomerAddress;
import cn.raldavel.fresh.user.R;

import java.util.ArrayList;
import java.util.List;

public class SelectDefaultAddressAdapter extends BaseAdapter {
	/**
	 * Index 0 always holds the blank placeholder. Addresses added by addHistoryAddress follow it
	 * in insertion order.
	 */
	private List<CustomerAddress> datalist = null;
	private LayoutInflater mInflater;
	/**
	 * 0 means selection mode and any other value means edit mode. After changing it, call
	 * notifyDataSetChanged so the rows redraw.
	 */
	private int ModeType = 0;
	private View.OnClickListener onClickListener;

	public SelectDefaultAddressAdapter(Context context,View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		this.datalist = new ArrayList<>();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fixData();
	}
	/**
	 * Appends after the placeholder and does not notify the list.
	 */
	public void addHistoryAddress(CustomerAddress adress) {
		this.datalist.add(adress);
	}

	public int getModeType() {
		return ModeType;
	}

	public void setModeType(int modeType) {
		ModeType = modeType;
	}

	public void clear() {
		datalist.clear();
		// Adds the placeholder back so position 0 stays the add row after clearing.
		fixData();
		this.notifyDataSetChanged();
	}

	public List<CustomerAddress> getData(){
		// Returns the live list, placeholder included. Changes made through it change what the
		// adapter shows.
		return this.datalist;
	}

	public int getRealCount(){
		// Leaves out the placeholder. For example, the placeholder plus three addresses gives 3.
		return this.datalist.size()-1;
	}

	public int getCount() {
		return datalist.size();
	}

	private void fixData(){
		datalist.add(new CustomerAddress());
	}

	public Object getItem(int position) {
		return datalist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		// convertView is ignored, so every row is inflated fresh and nothing from a recycled row
		// carries over.
		if(position == 0){
			rowView = mInflater.inflate(R.layout.consignee_address_new_item, parent, false);
			// The "Add" and "Item" tags let a row click handler tell the add row from an address
			// row.
			rowView.setTag("Add");
		}else{
			rowView = mInflater.inflate(R.layout.consignee_address_item,parent, false);
			rowView.setTag("Item");
			CustomerAddress adress = (CustomerAddress) getItem(position);
			TextView tv = (TextView)rowView.findViewById(R.id.tv_consignee_username);
			tv.setText(adress.getContactName());
			// The name TextView carries its address, so a handler can find which address the row
			// shows.
			tv.setTag(adress);
			TextView tv1 = (TextView)rowView.findViewById(R.id.tv_consignee_address_detial);
			tv1.setText(adress.getAddress());
			TextView tv2 = (TextView)rowView.findViewById(R.id.tv_consignee_phone);
			tv2.setText(adress.getPhone());
			ImageView iv = (ImageView)rowView.findViewById(R.id.iv_selected);
			ImageView ivEdit = (ImageView)rowView.findViewById(R.id.ivEdit);
			ImageView ivDelete = (ImageView)rowView.findViewById(R.id.ivDelete);
			// In selection mode the default address gets the tinted background and the check icon.
			// Edit and delete stay hidden and are tagged 0 rather than an address.
			if(this.ModeType == 0){
				if(adress.isDefaultSet()){
					rowView.setBackgroundColor(Color.parseColor("#eaf3d7"));
					iv.setVisibility(View.VISIBLE);
				}else{
					rowView.setBackgroundColor(Color.parseColor("#ffffff"));
					iv.setVisibility(View.GONE);
				}
				ivEdit.setVisibility(View.GONE);
				ivDelete.setVisibility(View.GONE);
				ivEdit.setTag(0);
				ivDelete.setTag(0);
			}
			else{
				ivEdit.setVisibility(View.VISIBLE);
				ivDelete.setVisibility(View.VISIBLE);
				// In edit mode both buttons carry the address and share one listener. The listener
				// has to tell edit from delete by the view it receives.
				ivEdit.setTag(adress);
				ivDelete.setTag(adress);
				ivEdit.setOnClickListener(onClickListener);
				ivDelete.setOnClickListener(onClickListener);
				rowView.setBackgroundColor(Color.parseColor("#ffffff"));
				iv.setVisibility(View.GONE);
			}
		}
		return rowView;
	}
}
