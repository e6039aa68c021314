/*
 * For "SHOP_LIST" links, opens NearbyShopListActivity with no extras, and the link value is only
 * printed. Other types go to next when one is set.
 */
package cn.raldavel.fresh.user.homepage;

import android.content.Intent;
import android.view.View;

import cn.raldavel.fresh.common.entity.Homelink;
import cn.raldavel.fresh.user.NearbyShopListActivity;

public class ShopListClick implements HomeClickProcessor {

    private HomeClickProcessor next;

    public ShopListClick(HomeClickProcessor next){
        this.next = next;
    }

    @Override
    public void process(Homelink link, View view) {
        if(link.getLinkType().equals("SHOP_LIST")){
            System.out.println(">>>>> 打开商品详情窗 productId = " + link.getLinkValue());
            Intent inet = new Intent(view.getContext(),NearbyShopListActivity.class);
            // The activity gets no data from the link, so every SHOP_LIST link opens the same
            // screen.
            view.getContext().startActivity(inet);
        }else{
            if(next != null)
                next.process(link, view);
        }
    }
}
