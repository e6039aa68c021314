/*
 * Caches the fee and opening hours for one shop in an xUtils table, keyed in practice by shopId,
 * while id stays the table's own primary key. Every value apart from the ids is text, so callers
 * must parse it before doing arithmetic or comparing times.
 */
package cn.raldavel.fresh.common.ado;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 店铺费用信息，每个店铺一条
 */
@Table(name = "shop_fee")
public class ShopFee {

    private int id;   // 表id
    /**
     * This is a long shop id, separate from the int table id, and it is the value to query by when
     * looking up a shop's row.
     */
    private long shopId;   // 店铺id
    /**
     * Money amounts are strings here, so parse them, for example with new BigDecimal, before
     * adding or comparing; a null or malformed value makes that parse throw.
     */
    private String deliveryFee;   // 配送费
    private String deliveryLimitAmount;   // 起送金额
    /**
     * The format of the times is whatever the writer stored, and nothing here checks it.
     */
    private String openTime;   // 营业开始时间
    private String closeTime;   // 营业结束时间

    public ShopFee() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public String getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(String deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public String getDeliveryLimitAmount() {
        return deliveryLimitAmount;
    }

    public void setDeliveryLimitAmount(String deliveryLimitAmount) {
        this.deliveryLimitAmount = deliveryLimitAmount;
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
}
