/*
 * Holds one coupon as a user sees it: id, name, display name and coupon number; limits per user,
 * per device and overall; a use count; the order total and discount amounts; and flags for mixed
 * use and locking. Values are stored as given, and nothing here checks them against each other,
 * for example the use count against the limits.
 */
package cn.raldavel.fresh.common.entity;

import java.math.BigDecimal;

/**
 * 优惠券信息bean
 *
 */
public class UserCoupon {
    /**
     * A boxed Long, so an unset id is null, unlike the int limits and count below, which default
     * to 0.
     */
    private Long id;
    private String name;
    private String displayName;
    /**
     * canMixedUse and isLock are Boolean objects, so each can be null as well as true or false.
     * Unboxing a null one into a boolean throws NullPointerException.
     */
    private Boolean canMixedUse;
    private int useLimitPerUser;
    private String useLimitDevice;
    private int useLimitAll;
    private int useCount;
    /**
     * BigDecimal keeps money amounts exact in decimal, avoiding the rounding errors of float or
     * double.
     */
    private BigDecimal orderTotalAmount;
    private BigDecimal discountTotalAmount;
    private Boolean isLock;
    private String couponNumber;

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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Boolean getCanMixedUse() {
        return canMixedUse;
    }

    public void setCanMixedUse(Boolean canMixedUse) {
        this.canMixedUse = canMixedUse;
    }

    public int getUseLimitPerUser() {
        return useLimitPerUser;
    }

    public void setUseLimitPerUser(int useLimitPerUser) {
        this.useLimitPerUser = useLimitPerUser;
    }

    public String getUseLimitDevice() {
        return useLimitDevice;
    }

    public void setUseLimitDevice(String useLimitDevice) {
        this.useLimitDevice = useLimitDevice;
    }

    public int getUseLimitAll() {
        return useLimitAll;
    }

    public void setUseLimitAll(int useLimitAll) {
        this.useLimitAll = useLimitAll;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public BigDecimal getOrderTotalAmount() {
        return orderTotalAmount;
    }

    public void setOrderTotalAmount(BigDecimal orderTotalAmount) {
        this.orderTotalAmount = orderTotalAmount;
    }

    public BigDecimal getDiscountTotalAmount() {
        return discountTotalAmount;
    }

    public void setDiscountTotalAmount(BigDecimal discountTotalAmount) {
        this.discountTotalAmount = discountTotalAmount;
    }

    public Boolean getIsLock() {
        return isLock;
    }

    public void setIsLock(Boolean isLock) {
        this.isLock = isLock;
    }

    public String getCouponNumber() {
        return couponNumber;
    }

    public void setCouponNumber(String couponNumber) {
        this.couponNumber = couponNumber;
    }

}
