/*
 * Adds a user id and an optional shop id to the paging fields for favourite-shop calls.
 */
package cn.raldavel.fresh.common.request;

import cn.raldavel.fresh.common.service.common.PageRequest;

/**
 * 收藏店铺请求
 */
public class FavshopRequest extends PageRequest {

    /**
     * A primitive long that reads 0 when unset.
     */
    private long userId;   // 用户id
    /**
     * A wrapper Long, so a caller can leave the shop unset as null, unlike userId.
     */
    private Long shopId;   // 店铺id

    public FavshopRequest() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Long getShopId() {
        return shopId;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }
}
