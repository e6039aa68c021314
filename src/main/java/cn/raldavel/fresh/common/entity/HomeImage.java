/*
 * Pairs a home-page image address with the Homelink that says where a tap on it should go.
 */
package cn.raldavel.fresh.common.entity;

/**
 * 首页图片
 */
public class HomeImage {

    private String imageUrl;   // 图片地址
    private Homelink homeLink;   // 点击链接

    public HomeImage() {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Homelink getHomeLink() {
        return homeLink;
    }

    public void setHomeLink(Homelink homeLink) {
        this.homeLink = homeLink;
    }
}
