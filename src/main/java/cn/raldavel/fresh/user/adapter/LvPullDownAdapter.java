/*
 * Shows a list of filter option strings in a dropdown and marks each one as selected or not.
 * Callers add strings with addItem, and getView asks the ShopPullDownStroage for an item's status
 * only when the count given to the constructor is nonzero.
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

import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.user.db.ShopPullDownStroage;

import java.util.ArrayList;
import java.util.List;

/**
 * 商铺筛选下拉框Adapter
 */
public class LvPullDownAdapter extends BaseAdapter {

	private Context context;   
    private LayoutInflater mInflater;
    private List<String> Datalist = new ArrayList<String>();
    private ShopPullDownStroage shopPullDownStroage;
    /**
     * When 0, getView skips the storage lookup and every row renders as unselected.
     */
    private int intSum = 0;
    /**
     * constructor  
     * @param mContext
     */
    public LvPullDownAdapter(Context mContext,ShopPullDownStroage mShopPullDownStroage,int mSum){
    	context = mContext;
    	mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	shopPullDownStroage = mShopPullDownStroage;
    	intSum = mSum;
    }

    /**
     * add strItem of item
     * @param String strItem 
     */
    public void addItem(String strItem){
    	// Does not notify, so callers call notifyDataSetChanged after adding; clearAllItem
    	// notifies by itself.
    	this.Datalist.add(strItem);
    }
    
    /**
     * clear data items
     */
    public void clearAllItem(){
    	this.Datalist.clear();
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return Datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return Datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final View v ;
        // Every row uses the same layout, so any recycled view can be reused without checking a
        // tag.
        if (convertView != null) {
            v = convertView;
        }else {
		    v = mInflater.inflate(R.layout.pull_down_item, parent, false);
        }
        
        String item = (String) this.getItem(position);
        TextView tv = (TextView)v.findViewById(R.id.tv_pd_item);
        tv.setText(item);
        //判断是否选中
        boolean status = false;
        if(intSum!=0){//有被选择的
        	// Status is looked up by the item's text alone, so two identical strings get the same
        	// selection state.
        	status = shopPullDownStroage.getItemStatus(item);
        } 
        
        ImageView iv = (ImageView)v.findViewById(R.id.iv_ok);
        if(status){//选中
        	tv.setTextColor(Color.parseColor("#A4CB7F"));
        	iv.setImageDrawable(context.getResources().getDrawable(R.drawable.ok));
        }else{
        	tv.setTextColor(Color.parseColor("#666666"));
        	// Clearing the image matters for recycled rows, which would otherwise keep the check
        	// mark of an item that was selected earlier.
        	iv.setImageDrawable(null);
        }
        return v;
    }
}
