/*
 * Models a shop as listed to a user: identity, address and image, delivery charges, opening hours,
 * rating, sales and favourite counts, and two flags. It is a mutable bean whose only state is its
 * fields, and each getter returns exactly what its setter stored, with no conversion.
 * ShopResponses extends it and adds no members, so any field added here also appears in that
 * response type.
 */
package cn.raldavel.fresh.common.entity;

import java.math.BigDecimal;

/**
 * 店铺
 */
public class Shop {

    /**
     * A wrapper Long, so a shop whose id was never set reads null rather than 0.
     */
    private Long id;   // 店铺id
    private String name;   // 店铺名称
    private String address;   // 地址
    private String imgUrl;   // 图片地址
    /**
     * Both charges are BigDecimal; compare them with compareTo, since equals also checks scale and
     * treats 20.0 and 20.00 as different.
     */
    private BigDecimal deliveryFee;   // 配送费
    private BigDecimal deliveryLimitFee;   // 起送金额
    /**
     * Held as a String, so it must be parsed before any numeric comparison; in plain string order
     * "10" sorts before "9".
     */
    private String distance;   // 距离
    /**
     * Both opening times are plain Strings, and no format is enforced here.
     */
    private String openingStart;   // 营业开始时间
    private String openingEnd;   // 营业结束时间
    /**
     * BigDecimal, so a rating stays null when unset instead of falling back to 0.
     */
    private BigDecimal star;   // 星级
    private String status;   // 营业状态
    /**
     * Primitive ints default to 0 when never set, so a zero here cannot be told apart from a
     * missing value.
     */
    private int totalSaleAmount;   // 总销量
    private int favednum;   // 收藏数
    /**
     * Both flags are primitive booleans that default to false. Since one boolean holds the
     * favourite state, a single instance reflects only one viewer's state.
     */
    private boolean favByCurUser;   // 当前用户是否已收藏
    private boolean supportDelivery;   // 是否支持配送

    public Shop() {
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public BigDecimal getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(BigDecimal deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public BigDecimal getDeliveryLimitFee() {
        return deliveryLimitFee;
    }

    public void setDeliveryLimitFee(BigDecimal deliveryLimitFee) {
        this.deliveryLimitFee = deliveryLimitFee;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getOpeningStart() {
        return openingStart;
    }

    public void setOpeningStart(String openingStart) {
        this.openingStart = openingStart;
    }

    public String getOpeningEnd() {
        return openingEnd;
    }

    public void setOpeningEnd(String openingEnd) {
        this.openingEnd = openingEnd;
    }

    public BigDecimal getStar() {
        return star;
    }

    public void setStar(BigDecimal star) {
        this.star = star;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getTotalSaleAmount() {
        return totalSaleAmount;
    }

    public void setTotalSaleAmount(int totalSaleAmount) {
        this.totalSaleAmount = totalSaleAmount;
    }

    public int getFavednum() {
        return favednum;
    }

    public void setFavednum(int favednum) {
        this.favednum = favednum;
    }

    public boolean isFavByCurUser() {
        return favByCurUser;
    }

    public void setFavByCurUser(boolean favByCurUser) {
        this.favByCurUser = favByCurUser;
    }

    public boolean isSupportDelivery() {
        return supportDelivery;
    }

    public void setSupportDelivery(boolean supportDelivery) {
        this.supportDelivery = supportDelivery;
    }
}
