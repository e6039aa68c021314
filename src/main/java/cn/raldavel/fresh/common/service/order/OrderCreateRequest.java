/*
 * Carries everything needed to place an order: delivery address id, delivery window, delivery and
 * payment types, a remark, the ordered items, and the chosen promotion and coupon ids. It is a
 * plain mutable bean, so each list and Date is stored and returned by reference without a copy.
 * Nothing here checks that the window is ordered or that the lists are non-empty.
 */
package cn.raldavel.fresh.common.service.order;

import cn.raldavel.fresh.common.entity.SimpleOrderItem;

import java.util.Date;
import java.util.List;

/**
 * 下单请求
 */
public class OrderCreateRequest {

    /**
     * A wrapper Long, so an address that was never chosen reads null rather than 0.
     */
    private Long addressId;   // 收货地址id
    /**
     * Both ends are mutable java.util.Date references, so changing the caller's Date after calling
     * the setter also changes this request.
     */
    private Date deliveryTimeBegin;   // 配送开始时间
    private Date deliveryTimeEnd;   // 配送结束时间
    /**
     * Both types are free Strings; nothing here restricts them to known values.
     */
    private String deliveryType;   // 配送方式
    private String payType;   // 支付方式
    private String remark;   // 备注
    /**
     * Each SimpleOrderItem holds a product id and a String quantity. The list is null until set.
     */
    private List<SimpleOrderItem> products;   // 商品
    /**
     * Both id lists hold boxed Longs, so they can contain null elements, and an unset list reads
     * null rather than empty.
     */
    private List<Long> promotionId;   // 促销id
    private List<Long> promotioncouponId;   // 优惠券id

    public OrderCreateRequest() {
    }

    public Long getAddressId() {
        return addressId;
    }

    public void setAddressId(Long addressId) {
        this.addressId = addressId;
    }

    public Date getDeliveryTimeBegin() {
        return deliveryTimeBegin;
    }

    public void setDeliveryTimeBegin(Date deliveryTimeBegin) {
        this.deliveryTimeBegin = deliveryTimeBegin;
    }

    public Date getDeliveryTimeEnd() {
        return deliveryTimeEnd;
    }

    public void setDeliveryTimeEnd(Date deliveryTimeEnd) {
        this.deliveryTimeEnd = deliveryTimeEnd;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<SimpleOrderItem> getProducts() {
        return products;
    }

    public void setProducts(List<SimpleOrderItem> products) {
        this.products = products;
    }

    public List<Long> getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(List<Long> promotionId) {
        this.promotionId = promotionId;
    }

    public List<Long> getPromotioncouponId() {
        return promotioncouponId;
    }

    public void setPromotioncouponId(List<Long> promotioncouponId) {
        this.promotioncouponId = promotioncouponId;
    }
}
