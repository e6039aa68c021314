/*
 * A mutable holder for one promotion or coupon the user may choose, with its amount and a selected
 * flag. The type string tells a promotion from a user coupon. id is a boxed Long, so it is null
 * until set.
 */
package cn.raldavel.fresh.user.entity;

import java.math.BigDecimal;

/**
 * 可选促销项
 */
public class PromotionlistEntity {

    private Long id;   // 促销或优惠券id
    private String name;   // 名称
    /**
     * BigDecimal keeps the amount exact when it is added to or subtracted from money totals.
     */
    private BigDecimal promotionprice;   // 优惠金额
    private String promotiontype;   // "Promotion" 或 "UserCoupon"
    private boolean selectd;   // 是否选中

    public PromotionlistEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getPromotionprice() {
        return promotionprice;
    }

    public void setPromotionprice(BigDecimal promotionprice) {
        this.promotionprice = promotionprice;
    }

    public String getPromotiontype() {
        return promotiontype;
    }

    public void setPromotiontype(String promotiontype) {
        this.promotiontype = promotiontype;
    }

    public boolean isSelectd() {
        return selectd;
    }

    public void setSelectd(boolean selectd) {
        this.selectd = selectd;
    }
}
