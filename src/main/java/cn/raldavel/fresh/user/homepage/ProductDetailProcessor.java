/*
 * Handles "PRODUCTID" links. It opens either the product detail screen directly or, when the link
 * does not ask for the detail view, the product's shop list after a service lookup supplies the
 * shop id. Other link types go to next.
 */
package cn.raldavel.fresh.user.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.raldavel.fresh.common.entity.Homelink;
import cn.raldavel.fresh.common.entity.Product;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.product.ProductService;
import cn.raldavel.fresh.user.ProductDetailActivity;
import cn.raldavel.fresh.user.ShopProductListActivity;

import com.lidroid.xutils.http.ResponseInfo;

public class ProductDetailProcessor implements HomeClickProcessor {

    private HomeClickProcessor next;

    public ProductDetailProcessor(HomeClickProcessor next){
        this.next = next;
    }

    @Override
    public void process(Homelink link, View view) {
        System.out.println("link = " + link);
        System.out.println("linkType = " + link.getLinkType());
        if(link.getLinkType().equals("PRODUCTID")){
            System.out.println(">>>>> 打开商品详情窗 productId = " + link.getLinkValue());
            ProductService prdsvc = ServiceUtils.getService(view.getContext(), ProductService.class);
            // Long.parseLong throws NumberFormatException for a non-numeric value, so the link
            // value must be a plain decimal id.
            final long pid = Long.parseLong(link.getLinkValue());
            // The detail screen opens only when isOpenDetail reads as true; otherwise the shop
            // list needs a shop id, which only the fetched Product holds.
            if(!Boolean.valueOf(link.getIsOpenDetail())){
                // Look up the product's shop, then open that shop's product list
                prdsvc.get(pid, new BussinessCallBack<Product>() {
                    @Override
                    public void onSuccess(ResponseInfo<Product> response) {
                        // pid is final, so this callback can still read it after process has
                        // returned.
                        Intent leftIntent = new Intent(view.getContext(),ShopProductListActivity.class);
                        Bundle ble = new Bundle();
                        ble.putLong("productId", pid);
                        ble.putLong("shopId", response.result.getShopId());
                        leftIntent.putExtras(ble);
                        view.getContext().startActivity(leftIntent);
                    }

                    // A business error from the lookup is swallowed, so the tap then opens
                    // nothing.
                    @Override
                    public void onBussinessException(int errorCode, String errorMessage) {

                    }
                });
            }else{
                Intent leftIntent = new Intent(view.getContext(),ProductDetailActivity.class);
                Bundle ble = new Bundle();
                // The key is spelled "productID" here but "productId" for the shop list, and
                // Bundle keys are case-sensitive.
                ble.putLong("productID", pid);
                leftIntent.putExtras(ble);
                view.getContext().startActivity(leftIntent);
            }
        }else{
            if(next != null)
                next.process(link, view);
        }
    }
}
