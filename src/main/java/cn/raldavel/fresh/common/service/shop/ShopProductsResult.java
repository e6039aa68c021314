/*
 * Holds a shop's product list together with its opening hours. The two times are kept as strings
 * in the format their field comments give and are never parsed here. The list reference is stored
 * as passed and is null until set.
 */
package cn.raldavel.fresh.common.service.shop;

import cn.raldavel.fresh.common.entity.Product;

import java.util.List;

/**
 * 店铺商品结果
 */
public class ShopProductsResult {

    private String openingStart;   // 营业开始时间 HH:mm:ss
    private String openingEnd;   // 营业结束时间 HH:mm:ss
    private List<Product> products;   // 店铺商品

    public ShopProductsResult() {
    }

    public String getOpeningStart() {
        return openingStart;
    }

    public void setOpeningStart(String openingStart) {
        this.openingStart = openingStart;
    }

    public String getOpeningEnd() {
        return openingEnd;
    }

    public void setOpeningEnd(String openingEnd) {
        this.openingEnd = openingEnd;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }
}
