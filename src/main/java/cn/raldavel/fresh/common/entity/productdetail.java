/*
 * Holds the detail fields of one product: identity, name, image, unit, price, purchase step and
 * minimum, shop id, the shop's opening and closing times, and its delivery fee and minimum amount.
 * It is a plain mutable bean; each getter returns the stored value unchanged.
 */
package cn.raldavel.fresh.common.entity;

import java.math.BigDecimal;

/**
 * 商品详情(类名小写为原有命名)
 */
public class productdetail {

    private long id;   // 商品id
    private String name;   // 商品名称
    private String imgUrl;   // 图片地址
    private String unit;   // 单位
    /**
     * The price and the two purchase quantities are BigDecimal here, whereas SpecialPrice keeps
     * adding and leastWeight as Strings; copying between the two classes needs conversion.
     */
    private BigDecimal unitPrice;   // 单价
    private BigDecimal adding;   // 每次增加的数量
    private BigDecimal leastWeight;   // 最少购买数量
    /**
     * Primitive longs, so both this and id read 0 when unset.
     */
    private long shopId;   // 店铺id
    /**
     * Plain Strings with no format enforced.
     */
    private String openTime;   // 营业开始时间
    private String closeTime;   // 营业结束时间
    /**
     * Both delivery amounts are Strings here, while Shop and ShopDetail keep them as BigDecimal;
     * new BigDecimal on non-numeric text throws NumberFormatException.
     */
    private String deliveryFee;   // 配送费
    private String deliveryLimitamount;   // 起送金额

    public productdetail() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public BigDecimal getAdding() {
        return adding;
    }

    public void setAdding(BigDecimal adding) {
        this.adding = adding;
    }

    public BigDecimal getLeastWeight() {
        return leastWeight;
    }

    public void setLeastWeight(BigDecimal leastWeight) {
        this.leastWeight = leastWeight;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public String getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(String deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public String getDeliveryLimitamount() {
        return deliveryLimitamount;
    }

    public void setDeliveryLimitamount(String deliveryLimitamount) {
        this.deliveryLimitamount = deliveryLimitamount;
    }
}
