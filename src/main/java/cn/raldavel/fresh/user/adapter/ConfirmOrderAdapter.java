/*
 * Lists the cart entries on the order confirmation screen, showing the name, unit price, quantity
 * and line total for each. The caller supplies one click listener, which is attached to the minus
 * and plus buttons of every row. The row view and both buttons are tagged with the
 * ShoppingCartEntity, so that listener can tell which entry to change. addData does not redraw the
 * list, while clearData does.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.raldavel.fresh.common.ado.ShoppingCartEntity;
import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.utils.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ConfirmOrderAdapter extends BaseAdapter{
	  private LayoutInflater mInflater;
	  private List<ShoppingCartEntity> listData = null;
	  private View.OnClickListener onClickListener;
	  
	  public ConfirmOrderAdapter(Context context,View.OnClickListener onClickListener)
	  {
	    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    listData = new ArrayList<ShoppingCartEntity>();
	    this.onClickListener=onClickListener;
	  }
	  
	  public void addData(ShoppingCartEntity entity)
	  {
	    // Does not notify, so the caller must call notifyDataSetChanged after adding entries.
	    listData.add(entity);
	  }
	  
	  public void clearData()
	  {
	    this.listData.clear();
	    this.notifyDataSetChanged();
	  }
	 
	  @Override
	  public int getCount()
	  {
	    return listData.size();
	  }
	 
	  @Override
	  public Object getItem(int i)
	  {
	    return listData.get(i);
	  }
	 
	  @Override
	  public long getItemId(int i)
	  {
	    // Every row reports id 0.
	    return 0;
	  }
	 
	  @Override
	  public View getView(int i, View view, ViewGroup viewgroup)
	  {

	    if(view == null)
	      view = mInflater.inflate(R.layout.confirm_order_item, viewgroup, false);

	    
	    ShoppingCartEntity entity = (ShoppingCartEntity)getItem(i);
	    
	    TextView tvProduct = (TextView) view.findViewById(R.id.tv_product);
	    
	    // The shortened name is written back into the entity, so the change persists beyond this
	    // view. It stays the same on later redraws: "ABCDEFG" becomes "ABCD...", and cutting that
	    // again still gives "ABCD...".
	    if (entity.getProductname().length()>4) {
	    	entity.setProductname(entity.getProductname().substring(0, 4) + "...");
			}
	    
	    tvProduct.setText(entity.getProductname());
	    
	    TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
	    tvPrice.setText(entity.getProductprice()+"/"+entity.getProductUnit());
	    
	    TextView tvQuantity = (TextView) view.findViewById(R.id.tv_quantity);
	    tvQuantity.setText(String.valueOf(entity.getProductquantity()));
	    
	    TextView tvItemToal = (TextView) view.findViewById(R.id.tv_item_total);
	    // The line total is price times quantity in yuan and cents, so 16.80 × 1.0 shows as 16.80.
	    BigDecimal itemToal =Util.stringToBigDecimal(entity.getProductprice()).multiply(new BigDecimal(entity.getProductquantity())).setScale(2, BigDecimal.ROUND_HALF_UP);
	    tvItemToal.setText("￥ "+itemToal.toString());
	    
	    // The entity is placed on the row and on both buttons, so whichever view the shared
	    // listener receives leads back to the same cart entry.
	    view.setTag(entity);
	    
	    Button btnSub = (Button) view.findViewById(R.id.btn_sub);
	    btnSub.setTag(entity);
	    btnSub.setOnClickListener(onClickListener);
	    
	    Button btnAdd = (Button) view.findViewById(R.id.btn_add);
	    btnAdd.setTag(entity);
	    btnAdd.setOnClickListener(onClickListener);
	    
	    return view;
	  }

}
