/*
 * Reuses every Shop field and accessor unchanged under a separate response type, and adds no
 * members.
 */
package cn.raldavel.fresh.common.response;

import cn.raldavel.fresh.common.entity.Shop;

/**
 * 首页店铺，与 Shop 相同
 */
public class ShopResponses extends Shop {

    public ShopResponses() {
    }
}
