/*
 * Supplies a fixed three-row menu: getCount reports three rows, and getView inflates or reuses the
 * row layout and sets its icon and label from the row position, so the switch there alone decides
 * the order of the menu entries.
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

public class HomeMenuAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater mInflater;
	

	public HomeMenuAdapter(){}
	

	public HomeMenuAdapter(Context context){
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	
	
	/**
	 * This count has to match the cases in getView; a position with no case would keep whatever
	 * icon and label a reused view last showed.
	 */
	@Override
	public int getCount() {
		/*
		 * 此参数为menu的行数
		 * 
		 * */
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.homemenuitem, null);
		}
		ImageView imageMenu = (ImageView)convertView.findViewById(R.id.imageMenu);
		TextView textTipVal = (TextView)convertView.findViewById(R.id.textTipVal);
		switch(position){
			case 0:
				imageMenu.setImageResource(R.drawable.lanmujrtj);
				textTipVal.setText("今日特价");
				break;
			case 1:
				imageMenu.setImageResource(R.drawable.lanmuslsc);
				textTipVal.setText("时令蔬菜");
				break;
			case 2:
				imageMenu.setImageResource(R.drawable.lanmulove);
				textTipVal.setText("我的最爱");
				break;
		}
		// Stores the row position on the view so code that holds only the view can tell which menu
		// entry it is.
		convertView.setTag(position);
		return convertView;
	}
	
}
