/*
 * Draws one product row from a ShopProductListMenuItem. The row shows the product name, the price
 * per unit and the number sold, joined with fixed Chinese labels.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.raldavel.fresh.common.ui.AbstractItemAdapter;
import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.user.entity.ShopProductListMenuItem;

public class ShopProductListAdapter extends AbstractItemAdapter<ShopProductListMenuItem> {

    private Context context;

    public ShopProductListAdapter(Context context) {
        super(context, R.layout.activity_shop_product_item);
        this.context = context;
    }

    @Override
    protected void fillInView(int position, View convertView, ShopProductListMenuItem row) {
        TextView textGreebsName = (TextView) convertView.findViewById(R.id.textView4);
        textGreebsName.setText(row.getGreensName());
        TextView textGreebsPric = (TextView) convertView.findViewById(R.id.textView5);
        // Joins the currency sign, the price and the unit. For example, price 3.5 and unit 斤 give
        // "￥3.5/斤".
        textGreebsPric.setText("￥" + row.getGreensPric() + "/" + row.getGreensUnit());
        TextView textGreensSellNum = (TextView) convertView.findViewById(R.id.textView6);//销售量
        // Wraps the sold count in labels. For example, 12 gives "已售12份".
        textGreensSellNum.setText("已售" + row.getGreensSellNum() + "份");
    }
}
