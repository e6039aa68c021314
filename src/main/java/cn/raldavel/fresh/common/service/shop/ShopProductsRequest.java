/*
 * Request naming a single shop by its long id, whose products are to be fetched.
 */
package cn.raldavel.fresh.common.service.shop;

/**
 * 店铺商品请求
 */
public class ShopProductsRequest {

    private long id;   // 店铺id

    public ShopProductsRequest() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
