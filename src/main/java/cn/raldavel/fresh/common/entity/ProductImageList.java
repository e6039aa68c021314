/*
 * Holds one product image path behind a no-argument constructor and a plain getter and setter
 * pair.
 */
package cn.raldavel.fresh.common.entity;

/**
 * 商品图片
 */
public class ProductImageList {

    private String imagepath;   // 图片地址

    public ProductImageList() {
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }
}
