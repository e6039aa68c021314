/*
 * Returns the promotions and the coupons available to a user as two separate lists. Each list
 * reference is stored and returned as is, and is null until set.
 */
package cn.raldavel.fresh.common.entity;

import java.util.List;

/**
 * 可用促销与优惠券
 */
public class UserPromotion {

    private List<Promotion> promotion;   // 可用促销
    /**
     * Elements are UserCoupon objects.
     */
    private List<UserCoupon> coupon;   // 可用优惠券

    public UserPromotion() {
    }

    public List<Promotion> getPromotion() {
        return promotion;
    }

    public void setPromotion(List<Promotion> promotion) {
        this.promotion = promotion;
    }

    public List<UserCoupon> getCoupon() {
        return coupon;
    }

    public void setCoupon(List<UserCoupon> coupon) {
        this.coupon = coupon;
    }
}
