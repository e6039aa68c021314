/*
 * For "SHOPID" links, opens ShopProductListActivity with the link value as the long extra shopId;
 * any other type goes to next when one is set.
 */
package cn.raldavel.fresh.user.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.raldavel.fresh.common.entity.Homelink;
import cn.raldavel.fresh.user.ShopProductListActivity;

public class ShopIdClick implements HomeClickProcessor {

    private HomeClickProcessor next;

    public ShopIdClick(HomeClickProcessor next){
        this.next = next;
    }

    @Override
    public void process(Homelink link, View view) {
        if(link.getLinkType().equals("SHOPID")){
            System.out.println(">>>>> 打开商品详情窗 productId = " + link.getLinkValue());
            Intent leftIntent = new Intent(view.getContext(),ShopProductListActivity.class);
            Bundle ble = new Bundle();
            // Long.parseLong throws NumberFormatException unless the link value is a plain decimal
            // number, so a malformed shop id makes the tap throw.
            ble.putLong("shopId", Long.parseLong(link.getLinkValue()));
            leftIntent.putExtras(ble);
            view.getContext().startActivity(leftIntent);
        }else{
            if(next != null)
                next.process(link, view);
        }
    }
}
