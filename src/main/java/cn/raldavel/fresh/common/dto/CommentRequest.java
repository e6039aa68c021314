/*
 * Adds a shop id to the paging fields inherited from PageRequest, so one object picks both the
 * shop and the page of its comments.
 */
package cn.raldavel.fresh.common.dto;

import cn.raldavel.fresh.common.service.common.PageRequest;

/**
 * 店铺评论分页请求
 */
public class CommentRequest extends PageRequest {

    private long shopId;   // 店铺id

    public CommentRequest() {
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }
}
