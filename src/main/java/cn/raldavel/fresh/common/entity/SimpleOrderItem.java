/*
 * Names one product and the quantity wanted in an order; OrderCreateRequest carries a list of
 * these.
 */
package cn.raldavel.fresh.common.entity;

/**
 * 下单商品
 */
public class SimpleOrderItem {

    private long productId;   // 商品id
    /**
     * Stored as a String and parsed elsewhere; nothing here checks that it holds a number.
     */
    private String quantity;   // 数量

    public SimpleOrderItem() {
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
