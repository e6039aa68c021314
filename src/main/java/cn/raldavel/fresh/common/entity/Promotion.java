/*
 * Describes one promotion as an id, a display label and a discount amount. The fields are wrapper
 * and BigDecimal types, so each stays null until set.
 */
package cn.raldavel.fresh.common.entity;

import java.math.BigDecimal;

/**
 * 促销活动
 */
public class Promotion {

    private Long id;
    private String displayName;   // 显示名称
    /**
     * BigDecimal holds a value such as 0.10 exactly, where a double would round it.
     */
    private BigDecimal discountTotalAmount;   // 优惠金额

    public Promotion() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public BigDecimal getDiscountTotalAmount() {
        return discountTotalAmount;
    }

    public void setDiscountTotalAmount(BigDecimal discountTotalAmount) {
        this.discountTotalAmount = discountTotalAmount;
    }
}
