/*
 * Describes a discounted product as shown in a nearby listing: product and shop identity, the
 * special and original prices, purchase step and minimum, distance, and promotion stock and limit
 * data. Getter and setter names follow the field names, including the underscored ones, so
 * bean-style mapping exposes properties such as promotion_quantity under those exact names. Every
 * accessor returns or stores the field unchanged.
 */
package cn.raldavel.fresh.common.entity;

import java.math.BigDecimal;

/**
 * 特价商品
 */
public class SpecialPrice {

    private long id;   // 商品id
    private String name;   // 商品名称
    private String imgUrl;   // 图片地址
    private String unit;   // 单位
    /**
     * The special price is a String while initPrice is a BigDecimal, so comparing the two needs
     * new BigDecimal(unitPrice) first, which throws NumberFormatException on non-numeric text.
     */
    private String unitPrice;   // 特价
    private BigDecimal initPrice;   // 原价
    /**
     * Both purchase quantities are Strings here, whereas productdetail holds the same two as
     * BigDecimal, so moving values between the two classes needs a conversion.
     */
    private String adding;   // 每次增加的数量
    private String leastWeight;   // 最少购买数量
    private String distance;   // 距离
    /**
     * A primitive long, so it reads 0 when unset, like id.
     */
    private long shopId;   // 店铺id
    private String shopName;   // 店铺名称
    /**
     * Promotion stock and the daily limit are Strings with no format enforced; parse them before
     * any arithmetic.
     */
    private String promotion_quantity;   // 促销库存
    private String promotion_limit_by_day;   // 每日限购
    /**
     * A primitive boolean, so it defaults to false when never set.
     */
    private boolean promotion_product;   // 是否促销商品

    public SpecialPrice() {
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

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public BigDecimal getInitPrice() {
        return initPrice;
    }

    public void setInitPrice(BigDecimal initPrice) {
        this.initPrice = initPrice;
    }

    public String getAdding() {
        return adding;
    }

    public void setAdding(String adding) {
        this.adding = adding;
    }

    public String getLeastWeight() {
        return leastWeight;
    }

    public void setLeastWeight(String leastWeight) {
        this.leastWeight = leastWeight;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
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

    public String getPromotion_quantity() {
        return promotion_quantity;
    }

    public void setPromotion_quantity(String promotion_quantity) {
        this.promotion_quantity = promotion_quantity;
    }

    public String getPromotion_limit_by_day() {
        return promotion_limit_by_day;
    }

    public void setPromotion_limit_by_day(String promotion_limit_by_day) {
        this.promotion_limit_by_day = promotion_limit_by_day;
    }

    public boolean isPromotion_product() {
        return promotion_product;
    }

    public void setPromotion_product(boolean promotion_product) {
        this.promotion_product = promotion_product;
    }
}
