/*
 * Describes one recommended product by name, image address and unit price, as a mutable bean with
 * no logic beyond its getters and setters.
 */
package cn.raldavel.fresh.common.entity;

import java.math.BigDecimal;

/**
 * 推荐商品
 */
public class RecommendProducts {

    private String name;   // 商品名称
    private String imgUrl;   // 图片地址
    /**
     * When comparing prices, use compareTo: BigDecimal.equals also checks scale, so 9.9 and 9.90
     * are not equal under equals.
     */
    private BigDecimal unitPrice;   // 单价

    public RecommendProducts() {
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

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }
}
