/*
 * Holds one order as the app receives and shows it: number and time, status and payment type as
 * names, the delivery window, money amounts, the shop, the address, a remark, the review, the line
 * items and promotion names. It implements Serializable so it can be passed whole through Java
 * serialization, so every object it refers to must be serializable too. Comments and OrderItem
 * both are.
 */
package cn.raldavel.fresh.common.entity;

import cn.raldavel.fresh.common.service.address.CustomerAddress;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 订单
 */
public class Order implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized orders readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -6209513360512418773L;

    /**
     * A primitive long, so an order with no id reads as 0, not null.
     */
    private long id;   // 订单id
    private String orderNo;   // 订单号
    private Date orderDate;   // 下单时间
    /**
     * This stores the enum name; converting it back with valueOf throws IllegalArgumentException
     * for an unknown name and NullPointerException for null.
     */
    private String status;   // OrderStatus 的名称
    private String paymentType;   // EnumConst.PaymentType 的名称
    private String deliveryType;   // 配送方式
    /**
     * The start and end of the delivery window are set independently, and nothing here checks that
     * the start comes first.
     */
    private Date deliveryTimeBegin;   // 配送开始时间
    private Date deliveryTimeEnd;   // 配送结束时间
    /**
     * The three amounts are BigDecimal and none is computed from the others here. Compare them
     * with compareTo, because equals treats 5.0 and 5.00 as different, while compareTo returns 0
     * for them.
     */
    private BigDecimal totalPrice;   // 订单总额
    private BigDecimal payPrice;   // 实付金额
    private BigDecimal shipFee;   // 配送费
    private long shopId;   // 店铺id
    private String shopName;   // 店铺名称
    /**
     * CustomerAddress is part of the serialized graph, so it must implement Serializable for an
     * order to serialize.
     */
    private CustomerAddress address;   // 收货地址
    /**
     * This is the buyer's free-text remark; the review itself is in commentsInfo.
     */
    private String comments;   // 备注
    private Comments commentsInfo;   // 订单评论
    /**
     * The line items, in the order given; this is null if never set, so check before iterating.
     */
    private List<OrderItem> items;   // 订单商品
    /**
     * Promotion and coupon names are kept as separate lists of display strings.
     */
    private List<String> promotionNameList;   // 促销名称
    private List<String> promotionCouponNameList;   // 优惠券名称

    public Order() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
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

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    public BigDecimal getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(BigDecimal payPrice) {
        this.payPrice = payPrice;
    }

    public BigDecimal getShipFee() {
        return shipFee;
    }

    public void setShipFee(BigDecimal shipFee) {
        this.shipFee = shipFee;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public CustomerAddress getAddress() {
        return address;
    }

    public void setAddress(CustomerAddress address) {
        this.address = address;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Comments getCommentsInfo() {
        return commentsInfo;
    }

    public void setCommentsInfo(Comments commentsInfo) {
        this.commentsInfo = commentsInfo;
    }

    public List<OrderItem> getItems() {
        return items;
    }

    public void setItems(List<OrderItem> items) {
        this.items = items;
    }

    public List<String> getPromotionNameList() {
        return promotionNameList;
    }

    public void setPromotionNameList(List<String> promotionNameList) {
        this.promotionNameList = promotionNameList;
    }

    public List<String> getPromotionCouponNameList() {
        return promotionCouponNameList;
    }

    public void setPromotionCouponNameList(List<String> promotionCouponNameList) {
        this.promotionCouponNameList = promotionCouponNameList;
    }
}
