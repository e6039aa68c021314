/*
 * Holds one shopping cart line for the xUtils database, stored in the ShoppingCart table, tying a
 * product to a shop and a user. Quantities, prices and weights are kept as strings; the price
 * setter checks that its value parses as a number, and the getters for addding and leastWeight
 * fall back to "1" when nothing was set.
 */
package cn.raldavel.fresh.common.ado;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 购物车实体类
 */
@Table(name = "ShoppingCart")
public class ShoppingCartEntity {

    /**
     * 店铺id,产品所属店铺
     */
    private long shopid;
    /**
     * 产品Id
     */
    private long productid;
    /**
     * 表id
     */
    private int id;
    /**
     * 用户id,产品所属用户
     * 长整形表达
     */
    private long userid;
    /**
     * 产品数量，字符串表达式
     */
    private String productquantity;
    /**
     * 未设置时默认为"1"
     */
    private String addding;
    /**
     * 产品名称
     */
    private String productname;
    /**
     * 产品价格
     */
    private String productprice;
    /**
     * 最低重量，未设置时默认为"1"
     */
    private String leastWeight;

    private String productUnit;
    /**
     * 产品图片路径
     */
    private String productImgUrl;


    private String promotionlimitbyday;

    private String promotionquantity;

    private boolean promotionproduct;

    public String getProductquantity() {
        return productquantity;
    }

    public void setProductquantity(String productquantity) {
        this.productquantity = productquantity;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getShopid() {
        return shopid;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getProductprice() {
        return productprice;
    }

    public void setProductprice(String productprice) {
        // A null price is rejected with this exception before parsing, so the field never takes
        // null through this setter.
        if(productprice == null){
            throw new NullPointerException("参数productprice为空");
        }
        // 校验价格格式，非数字时抛出异常
        Double.parseDouble(productprice);
        // Reached only when parsing succeeded: "12.5" or " 3.50 " is stored exactly as given,
        // while "abc" throws NumberFormatException and leaves the previous price in place.
        this.productprice = productprice;
    }

    public String getProductImgUrl() {
        return productImgUrl;
    }

    public void setProductImgUrl(String productImgUrl) {
        this.productImgUrl = productImgUrl;
    }

    public void setShopid(long shopid) {
        this.shopid = shopid;
    }

    public long getProductid() {
        return productid;
    }

    public void setProductid(long productid) {
        this.productid = productid;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getProductUnit() {
        return productUnit;
    }

    public void setProductUnit(String productUnit) {
        this.productUnit = productUnit;
    }

    public String getPromotionlimitbyday() {
        return promotionlimitbyday;
    }

    public void setPromotionlimitbyday(String promotionlimitbyday) {
        this.promotionlimitbyday = promotionlimitbyday;
    }

    public String getPromotionquantity() {
        return promotionquantity;
    }

    public void setPromotionquantity(String promotionquantity) {
        this.promotionquantity = promotionquantity;
    }

    public boolean isPromotionproduct() {
        return promotionproduct;
    }

    public void setPromotionproduct(boolean promotionproduct) {
        this.promotionproduct = promotionproduct;
    }

    @Override
    public String toString() {
        // The text leaves out addding, leastWeight and the promotion fields, so logs show none of
        // them.
        return "ShoppingCartEntity [id=" + id + ", shopid=" + shopid + ", productid=" + productid + ", productquantity="
                + productquantity + ", productname=" + productname + ", productprice=" + productprice + ", productUnit=" +
                productUnit + ", productImgUrl=" + productImgUrl + ", userid=" + userid + "]";
    }

    public String getAddding() {
        // A null field reads as "1", so a cart line that never had this set still reports "1";
        // setting null restores that default.
        return addding == null?"1":addding;
    }

    public void setAddding(String addding) {
        this.addding = addding;
    }

    public String getLeastWeight() {
        // Same rule as getAddding: null reads as "1", so an unset weight reports "1" rather than
        // null.
        return leastWeight == null?"1":leastWeight;
    }

    public void setLeastWeight(String leastWeight) {
        this.leastWeight = leastWeight;
    }
}
