/*
 * Represents one cart line sent when querying promotions: product identity and name, quantity, a
 * stock flag, original and current prices, an update time, and promotion and shop ids. Every
 * accessor passes the field through unchanged. Primitive id fields read 0 when unset, while
 * reference fields read null.
 */
package cn.raldavel.fresh.common.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 购物车商品(查询促销用)
 */
public class ShopCartItems {

    private long productId;   // 商品id
    private String productName;   // 商品名称
    /**
     * Quantity is a String, so a caller must parse it before doing arithmetic; a value such as
     * "1.5" parses with new BigDecimal but fails Integer.parseInt.
     */
    private String quantity;   // 数量
    private boolean hasStock;   // 是否有库存
    /**
     * Both prices are BigDecimal, so a gap such as 12.50 minus 9.90 comes out as exactly 2.60.
     */
    private BigDecimal originalPrice;   // 原价
    private BigDecimal currentPrice;   // 现价
    /**
     * java.util.Date is mutable and stored by reference, so changing the caller's Date after
     * calling the setter also changes this field.
     */
    private Date lastUpdateDate;   // 更新时间
    /**
     * Like productId and shopId, this is a primitive long that reads 0 when never set, so 0 cannot
     * mean "absent" and a real id at the same time.
     */
    private long promotionId;   // 促销id
    private long shopId;   // 店铺id

    public ShopCartItems() {
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public boolean isHasStock() {
        return hasStock;
    }

    public void setHasStock(boolean hasStock) {
        this.hasStock = hasStock;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(BigDecimal originalPrice) {
        this.originalPrice = originalPrice;
    }

    public BigDecimal getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(BigDecimal currentPrice) {
        this.currentPrice = currentPrice;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public long getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(long promotionId) {
        this.promotionId = promotionId;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }
}
