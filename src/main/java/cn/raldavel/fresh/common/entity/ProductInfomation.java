/*
 * Carries one product attribute as a name and value pair of strings. Both stay null until their
 * setters run, and nothing here checks or links the two values.
 */
package cn.raldavel.fresh.common.entity;

/**
 * 商品属性
 */
public class ProductInfomation {

    private String productKey;   // 属性名
    private String productValue;   // 属性值

    public ProductInfomation() {
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getProductValue() {
        return productValue;
    }

    public void setProductValue(String productValue) {
        this.productValue = productValue;
    }
}
