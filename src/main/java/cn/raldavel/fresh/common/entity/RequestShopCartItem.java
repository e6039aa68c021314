/*
 * Bundles the delivery type, payment type and cart lines sent when asking which promotions apply.
 * The setter stores the given list reference and the getter returns it, so later changes to the
 * caller's list show through.
 */
package cn.raldavel.fresh.common.entity;

import java.util.List;

/**
 * 查询可用促销的请求
 */
public class RequestShopCartItem {

    private String deliverType;   // 配送方式
    private String paymentType;   // 支付方式
    /**
     * Null until set; each element is a ShopCartItems line.
     */
    private List<ShopCartItems> shopCartItems;   // 购物车商品

    public RequestShopCartItem() {
    }

    public String getDeliverType() {
        return deliverType;
    }

    public void setDeliverType(String deliverType) {
        this.deliverType = deliverType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public List<ShopCartItems> getShopCartItems() {
        return shopCartItems;
    }

    public void setShopCartItems(List<ShopCartItems> shopCartItems) {
        this.shopCartItems = shopCartItems;
    }
}
