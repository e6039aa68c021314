/*
 * Has no fields yet, so an instance carries no data.
 */
package cn.raldavel.fresh.common.entity;

/**
 * 推荐轮播图
 */
public class BannerImages {

    public BannerImages() {
    }
}
