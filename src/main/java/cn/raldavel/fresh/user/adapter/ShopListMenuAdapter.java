/*
 * Draws one row of the shop's product menu. A row counts as highlighted when its isNo1 or isHigh
 * flag is set. Highlighted rows get the "on" background, their own text colour and a visible
 * marker line. Other rows get the normal background, a muted text colour and a hidden marker.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.raldavel.fresh.common.ui.AbstractItemAdapter;
import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.user.entity.ShopProductListMenuItem;

public class ShopListMenuAdapter extends AbstractItemAdapter<ShopProductListMenuItem> {

    private Context context;

    public ShopListMenuAdapter(Context context) {
        // The row layout is fixed here, so every row inflates activity_shop_product_list_menu.
        super(context, R.layout.activity_shop_product_list_menu);
        this.context = context;
    }

    @Override
    protected void fillInView(int position, View convertView, ShopProductListMenuItem row) {
        TextView tuserName = (TextView) convertView.findViewById(R.id.textView1);
        View textvv = convertView.findViewById(R.id.ViewXian);
        LinearLayout linearlayout = (LinearLayout) convertView.findViewById(R.id.linearLayout1);
        Drawable d = null;
        // Either flag is enough to highlight the row.
        if (row.isNo1() || row.isHigh()) {
            tuserName.setText(row.getMenuName());
            d = context.getResources().getDrawable(
                    R.drawable.shop_cart_menu_on_style);
            linearlayout.setBackgroundDrawable(d);
            tuserName.setTextColor(0xff6caf14);// 修改字体颜色
            // The highlighted row shows the marker line that the other rows keep hidden.
            textvv.setVisibility(View.VISIBLE);
        } else {
            tuserName.setText(row.getMenuName());
            d = context.getResources().getDrawable(
                    R.drawable.shop_product_menu_style);
            linearlayout.setBackgroundDrawable(d);
            tuserName.setTextColor(0xff8a8b87);// 修改字体颜色
            // INVISIBLE still reserves the line's space, unlike GONE, so rows keep the same layout
            // whether or not they are highlighted.
            textvv.setVisibility(View.INVISIBLE);
            row.setNo1(false);
        }
    }
}
