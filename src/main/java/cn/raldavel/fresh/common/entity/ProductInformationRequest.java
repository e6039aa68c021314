/*
 * Carries the id of the product whose details are asked for; the primitive long reads 0 if never
 * set.
 */
package cn.raldavel.fresh.common.entity;

/**
 * 商品详情请求
 */
public class ProductInformationRequest {

    private long productId;   // 商品id

    public ProductInformationRequest() {
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }
}
