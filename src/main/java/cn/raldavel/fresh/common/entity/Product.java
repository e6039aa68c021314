/*
 * Describes one product as listed to the buyer: identity, name, description, image, unit and
 * price, purchase step and minimum, distance, like count, owning shop, promotion details and
 * category. Apart from the id, shop id, category id and like count, every value is an object and
 * may be null. It does not implement Serializable.
 */
package cn.raldavel.fresh.common.entity;

import java.math.BigDecimal;

/**
 * 商品
 */
public class Product {

    /**
     * Primitive long ids, here and for shopId and categoryId, read as 0 when absent rather than
     * null.
     */
    private long id;   // 商品id
    private String name;   // 商品名称
    private String desc;   // 描述
    private String imgUrl;   // 图片地址
    private String unit;   // 单位
    /**
     * Price, step and minimum are BigDecimal, so decimal amounts such as 0.5 stay exact; nothing
     * in this class ties them together or checks their range.
     */
    private BigDecimal unitPrice;   // 单价
    private BigDecimal adding;   // 每次增加的数量
    private BigDecimal leastWeight;   // 最少购买数量
    /**
     * The distance is display text, not a number, so its unit and format are whatever was
     * supplied.
     */
    private String distance;   // 距离
    private int likeCount;   // 点赞数
    private long shopId;   // 店铺id
    private String shopName;   // 店铺名称
    /**
     * The snake_case names carry through to the accessors, such as getPromotion_quantity, so
     * serializers that use bean properties emit keys like promotion_quantity.
     */
    private String promotion_quantity;   // 促销库存
    /**
     * A boolean whose getter is isPromotion_product; it is false when unset.
     */
    private boolean promotion_product;   // 是否促销商品
    /**
     * The daily limit is a string and must be parsed before it is compared with a quantity.
     */
    private String promotion_limit_by_day;   // 特价每日限购量
    /**
     * The category id and category name are stored separately, and nothing checks that they agree.
     */
    private long categoryId;   // 类目id
    private String categoryName;   // 类目名称

    public Product() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public BigDecimal getAdding() {
        return adding;
    }

    public void setAdding(BigDecimal adding) {
        this.adding = adding;
    }

    public BigDecimal getLeastWeight() {
        return leastWeight;
    }

    public void setLeastWeight(BigDecimal leastWeight) {
        this.leastWeight = leastWeight;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getPromotion_quantity() {
        return promotion_quantity;
    }

    public void setPromotion_quantity(String promotion_quantity) {
        this.promotion_quantity = promotion_quantity;
    }

    public boolean isPromotion_product() {
        return promotion_product;
    }

    public void setPromotion_product(boolean promotion_product) {
        this.promotion_product = promotion_product;
    }

    public String getPromotion_limit_by_day() {
        return promotion_limit_by_day;
    }

    public void setPromotion_limit_by_day(String promotion_limit_by_day) {
        this.promotion_limit_by_day = promotion_limit_by_day;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
