/*
 * Holds one line of an order: product id, name and package, unit sale price, quantity, and a
 * praised flag used when reviewing. It implements Serializable so it can travel inside a
 * serialized Order.
 */
package cn.raldavel.fresh.common.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 订单商品
 */
public class OrderItem implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized items compatible across builds while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 3387125809317704523L;

    /**
     * Boxed Long, so the id may be null, and it matches the element type of
     * PublishCommentRequest.likedProducts.
     */
    private Long productId;   // 商品id
    private String productName;   // 商品名称
    private String productPackage;   // 商品规格
    private BigDecimal salesPrice;   // 售价
    /**
     * A BigDecimal, so fractional amounts such as 1.5 fit.
     */
    private BigDecimal orderQty;   // 数量
    /**
     * Defaults to false. It is not transient, so it is serialized along with the item.
     */
    private boolean praised;   // 是否点赞(评论时使用)

    public OrderItem() {
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPackage() {
        return productPackage;
    }

    public void setProductPackage(String productPackage) {
        this.productPackage = productPackage;
    }

    public BigDecimal getSalesPrice() {
        return salesPrice;
    }

    public void setSalesPrice(BigDecimal salesPrice) {
        this.salesPrice = salesPrice;
    }

    public BigDecimal getOrderQty() {
        return orderQty;
    }

    public void setOrderQty(BigDecimal orderQty) {
        this.orderQty = orderQty;
    }

    public boolean isPraised() {
        return praised;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }
}
