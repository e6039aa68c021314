/*
 * Carries the status yielded by ShopService.getShopStatus: the shop id, a time, and whether
 * ordering and delivery are enabled. The values are exposed through plain getters and setters.
 */
package cn.raldavel.fresh.common.service.shop;

import java.util.Date;

public class ShopStatusResponse {
    private long shopId;
    /**
     * getTime returns this same Date instance, so changing it through the getter changes this
     * object. The field is null until set, and both booleans default to false.
     */
    private Date time;
    private boolean orderEnable;
    private boolean deliveryEnable;

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public boolean isOrderEnable() {
        return orderEnable;
    }

    public void setOrderEnable(boolean orderEnable) {
        this.orderEnable = orderEnable;
    }

    public boolean isDeliveryEnable() {
        return deliveryEnable;
    }

    public void setDeliveryEnable(boolean deliveryEnable) {
        this.deliveryEnable = deliveryEnable;
    }
}
