/*
 * Shows shopping-cart entries as list rows. Entries are appended with add and removed with clear,
 * and neither method refreshes the list, so callers must notify the view afterwards. getView
 * inflates a row or reuses one. It fills the visible name, unit price, quantity and line total. It
 * also copies the raw fields of the entry into further text views in the same row. The touch
 * listener from the constructor goes on each row's image, and that image's tag is the whole row,
 * so the listener can read those text views back from it.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldavel.fresh.common.ado.ShoppingCartEntity;
import cn.raldavel.fresh.user.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车适配器
 */
public class ShoppingCartAdapter extends BaseAdapter {


    private LayoutInflater mInflater;


    private List<ShoppingCartEntity> listData = null;



    /**
     * Despite its name this is a touch listener, and every row's image shares this one instance.
     */
    private View.OnTouchListener  onClickListener;
    public ShoppingCartAdapter(Context context,View.OnTouchListener  onClickListener) {

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listData = new ArrayList<ShoppingCartEntity>();
        this.onClickListener=onClickListener;
    }

    @Override
    public int getCount() {
        return listData.size();
    }


    public void add(ShoppingCartEntity entity) {
        listData.add(entity);
    }

    @Override
    public ShoppingCartEntity getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the id of an entry changes after clear and re-adding.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the previous entry's texts, which is why every text view
        // below is written on each call, including the empty-string branch for the increment.
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.shoppingcartitem, parent, false);
        }

        ShoppingCartEntity item=getItem(position);

        TextView textPname=(TextView)view.findViewById(R.id.pt_Name);
        textPname.setText(item.getProductname());

        TextView textPrice=(TextView)view.findViewById(R.id.pt_Price);
        // Price label is the symbol, the price, a slash and the unit, e.g. price 12.5 with unit kg
        // gives "￥12.5/kg".
        textPrice.setText("￥"+item.getProductprice()+"/"+item.getProductUnit());

        TextView textAddCartsum=(TextView)view.findViewById(R.id.Sum_Addcart);
        textAddCartsum.setText(String.valueOf(item.getProductquantity()));


        TextView textptpricesum=(TextView)view.findViewById(R.id.pt_sumPrice);

        // The line total is price times quantity in BigDecimal, rounded half-up to two places,
        // e.g. 12.5 × 3 = 37.5 shown as "￥37.50".
        BigDecimal tempPrice=new BigDecimal(item.getProductprice());
        BigDecimal tempQty=new BigDecimal(item.getProductquantity());
        textptpricesum.setText("￥"+tempPrice.multiply(tempQty).setScale(2, BigDecimal.ROUND_HALF_UP).toString());

        ImageView imgadd= (ImageView) view.findViewById(R.id.Img_cart);
        imgadd.setOnTouchListener(onClickListener);
        // The tag is the row itself, so the touch listener can find the sibling text views of the
        // touched image.
        imgadd.setTag(view);


        //产品编号
        TextView textProductId=(TextView)view.findViewById(R.id.pt_productID);
        textProductId.setText(Long.toString(item.getProductid()));
        //产品价格
        TextView textProductPrice=(TextView)view.findViewById(R.id.pt_ProductPrice);
        textProductPrice.setText(item.getProductprice());
        //产品单位
        TextView textProductUnit=(TextView)view.findViewById(R.id.pt_ProductUnit);
        textProductUnit.setText(item.getProductUnit());
        //产品图片url
        TextView textProductImg=(TextView)view.findViewById(R.id.pt_productImg);
        textProductImg.setText(item.getProductImgUrl());
        //增重值
        TextView textadding=(TextView)view.findViewById(R.id.pt_adding);
        // A null increment is shown as an empty string so a reused row doesn't keep the last
        // entry's value.
        if (item.getAddding()!=null)
        {
            textadding.setText(item.getAddding());
            Log.i("增量值:", textadding.getText().toString());
        }
        else
        {
            textadding.setText("");
        }
        //产品最小重量
        TextView textLeastWeight=(TextView)view.findViewById(R.id.pt_leastWeight);
        textLeastWeight.setText(item.getLeastWeight());
        Log.i("首重值:", textLeastWeight.getText().toString());
        //产品限购量
        TextView textpromotionquantity=(TextView)view.findViewById(R.id.pt_promotionquantity);
        textpromotionquantity.setText(item.getPromotionquantity());
        //产品是否限购
        TextView textptpromotionproduct=(TextView)view.findViewById(R.id.pt_promotionproduct);
        // The flag is written as the text "true" or "false", so readers of this view must parse
        // the string.
        textptpromotionproduct.setText(item.isPromotionproduct() ? "true" : "false");
        //产品多少天限购量
        TextView textptpromotionlimitbyday=(TextView)view.findViewById(R.id.pt_promotionlimitbyday);
        textptpromotionlimitbyday.setText(item.getPromotionlimitbyday());

        return view;
    }


    /**
     * Does not notify the list, so the view keeps showing the old rows until the caller refreshes
     * it.
     */
    public void clear() {
        listData.clear();
    }

}
