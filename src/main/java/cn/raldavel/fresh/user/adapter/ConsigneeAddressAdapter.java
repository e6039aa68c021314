/*
 * Builds the consignee address picker as one list. Positions 0–3 are fixed rows: the GPS item, the
 * map selector, the "new address" entry and the history header. They are backed by four empty
 * CustomerAddress placeholders that fixData adds, and real addresses start at position 4. getView
 * tags each view with the layout it was built from (0–3 for the fixed rows, 8 for address rows),
 * and inflates a new view only when a recycled one has a different tag. ModeType 0 is selection
 * mode and highlights the default address. Any other value is management mode, which shows edit
 * and delete icons that go to the caller's listener.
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

public class ConsigneeAddressAdapter extends BaseAdapter{
	 
	  private LayoutInflater mInflater;
	  private List<CustomerAddress> datalist = null;
	  /**
	   * 0 means selection mode, and any other value means management mode. The setter does not
	   * redraw the list.
	   */
	  private int ModeType =0; 
	  private View.OnClickListener onClickListener;
	  
	  public ConsigneeAddressAdapter(Context context,View.OnClickListener onClickListener)
	  {
	    this.onClickListener=onClickListener;
		datalist = new ArrayList<CustomerAddress>();
	    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Must run after datalist is created, so the four fixed rows are always the first entries.
	    fixData();
	  }
	  
	  public void addHistoryAddress(CustomerAddress address)
	  {
		  // Appends after the fixed rows without notifying, so the caller redraws once all history
		  // has been added.
		  datalist.add(address);    
	  }
	  

	  public int getModeType() {
		return ModeType;
	  }

	  public void setModeType(int modeType) {
		  ModeType = modeType;
	  }

	public void clear()
	  {
	    this.datalist.clear();
	    // Adds the four placeholders back after clearing, so getCount never drops below 4 and
	    // positions 0–3 keep their meaning.
	    fixData();
	    this.notifyDataSetChanged();
	  }
	  
	  
	  public List<CustomerAddress> getData()
	  {
	    // Returns the live list including the four placeholders, so callers must skip indices 0–3
	    // to get real addresses.
	    return this.datalist;
	  }
	  
	  
	  private void fixData()
	  {
		  datalist.add(new CustomerAddress());//0
		  datalist.add(new CustomerAddress());//1
		  datalist.add(new CustomerAddress());//2
		  datalist.add(new CustomerAddress());//3
	  }
	  
	  public int  getRealCount()
	  {
	    // Subtracts the fixed rows. For example, 6 entries means 2 real addresses.
	    return datalist.size()-4;
	  }
	  

	  @Override
	  public int getCount()
	  {
	    return datalist.size();
	  }
	 
	  @Override
	  public Object getItem(int i)
	  {
	    return datalist.get(i);
	  }
	 
	  @Override
	  public long getItemId(int i)
	  {
	    return i;
	  }
	 
	  @Override
	  public View getView(int i, View view, ViewGroup viewgroup)
	  {  
		  // the view tag records which layout the recycled view was inflated from
		  int tag =-1;
		  // Every view this adapter returns has an Integer tag set below, so the cast holds. A
		  // null view keeps -1, which matches no branch and forces a new view to be inflated.
		  if (null!=view) {
			tag=(Integer) view.getTag();
		  }
		  if(i==0)
		  {
			  if (tag!=0) {
				view = mInflater.inflate(R.layout.consignee_address_gps_item, viewgroup, false);
				view.setTag(0);
			  }
		  }
		  else if (i==1) {
			  if (tag!=1) {
				  view = mInflater.inflate(R.layout.selectamap, viewgroup, false);
				  view.setTag(1);
			  }
		  }
		  else if (i==2) {
			  if (tag!=2) {
				  view = mInflater.inflate(R.layout.consignee_address_new_item, viewgroup, false);
				  view.setTag(2);
			  }
		  }
		  else if (i==3) {
			  if (tag!=3) {
				  view = mInflater.inflate(R.layout.consignee_address_histroy, viewgroup, false);
				  view.setTag(3);
			  }
		  }
		  else {
			  // Tag 8 marks address rows so they are never confused with the fixed-row tags 0–3.
			  if (tag!=8) {
				  view = mInflater.inflate(R.layout.consignee_address_item, viewgroup, false);
				  view.setTag(8);
			  }
			  
			  CustomerAddress adress =(CustomerAddress)getItem(i);
			  TextView tv= (TextView)view.findViewById(R.id.tv_consignee_username);
			  tv.setText(adress.getContactName());
			  // The address is stored on the name view so code handling the row can reach the
			  // address from it.
			  tv.setTag(adress);
			  
			  TextView tv1= (TextView)view.findViewById(R.id.tv_consignee_address_detial);
			  tv1.setText(adress.getAddress());
			  
			  TextView tv2= (TextView)view.findViewById(R.id.tv_consignee_phone);
			  tv2.setText(adress.getPhone());
			  
			  ImageView iv = (ImageView)view.findViewById(R.id.iv_selected);
			  
			  ImageView ivEdit = (ImageView)view.findViewById(R.id.ivEdit);
			  ImageView ivDelete = (ImageView)view.findViewById(R.id.ivDelete);
			  
			  if (ModeType==0) {//选地址
				if (adress.isDefaultSet()) {
					view.setBackgroundColor(Color.parseColor("#eaf3d7"));
					iv.setVisibility(View.VISIBLE);
				}else {
					view.setBackgroundColor(Color.parseColor("#ffffff"));
					iv.setVisibility(View.GONE);
				}
				
				ivEdit.setVisibility(View.GONE);
				ivDelete.setVisibility(View.GONE);
				// In selection mode the icons are tagged 0, which replaces an address tag left
				// over from management mode on a recycled view.
				ivEdit.setTag(0);
				ivDelete.setTag(0);
			}
			else//管理地址
			  {
				 ivEdit.setVisibility(View.VISIBLE);
				 ivDelete.setVisibility(View.VISIBLE);
				 // The icons carry their address, so the shared listener knows which address to
				 // edit or delete.
				 ivEdit.setTag(adress);
				 ivDelete.setTag(adress);
				 ivEdit.setOnClickListener(onClickListener);
				 ivDelete.setOnClickListener(onClickListener); 
				 // Management mode does not highlight the default address and hides the selected
				 // mark, even when the view was last used in selection mode.
				 view.setBackgroundColor(Color.parseColor("#ffffff"));
				 iv.setVisibility(View.GONE);
			  }
		  }
	    
	    return view;
	  }

}
