/*
 * Binds a list of promotion entries to rows that show each entry's name, its discount as "优惠X元",
 * and a selection mark that is visible only for selected entries. restData clears the selected
 * flag on every entry. getView also stores the entry as the row's tag, so code that holds the row
 * view can reach its entry.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.user.entity.PromotionlistEntity;

import java.util.List;

public class PromotionAdapter extends BaseAdapter{

	private List<PromotionlistEntity> listData; 
	private LayoutInflater mInflater;
	
	public PromotionAdapter(Context context,List<PromotionlistEntity> list){
		this.listData=list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions, so they are not stable if the list order changes.
		return position;
	}

	/**
	 * Only the entity flags change here; rows show the change only after the list is redrawn.
	 */
	public void restData(){
		for(PromotionlistEntity entity :listData){
			entity.setSelectd(false);
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			// Inflated with the parent but not attached, so the row gets the parent's layout
			// params.
			convertView = mInflater.inflate(R.layout.promotionitem, parent,	false);
		}
		PromotionlistEntity bucket = (PromotionlistEntity) getItem(position);
		TextView textpName = (TextView) convertView.findViewById(R.id.textPname);
		TextView textPSum=(TextView) convertView.findViewById(R.id.textYhSum);
		textpName.setText(bucket.getName());
		textPSum.setText("优惠"+bucket.getPromotionprice().toString()+"元");
		ImageView ivselected = (ImageView) convertView.findViewById(R.id.iv_selected);
		
		if(bucket.isSelectd())
		{
			ivselected.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE rather than GONE keeps the row's layout the same whether or not it is
			// selected.
			ivselected.setVisibility(View.INVISIBLE);
		}
		convertView.setTag(bucket);
		
		return convertView;
	}

	
}
