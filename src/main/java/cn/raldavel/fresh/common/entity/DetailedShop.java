/*
 * Adds nothing to Shop, so it exposes exactly the fields Shop defines.
 */
package cn.raldavel.fresh.common.entity;

/**
 * 推荐/搜索结果中的店铺
 */
public class DetailedShop extends Shop {

    public DetailedShop() {
    }
}
