/*
 * Bundles the data for one product: a productdetail object plus lists of ProductImageList and
 * ProductInfomation entries. Each one is stored and returned by reference, with no copying or null
 * checks.
 */
package cn.raldavel.fresh.common.entity;

import java.util.List;

/**
 * 商品详细信息Bean
 *
 */
public class ProductdetailDTO {
    private productdetail Productdetail;
    private List<ProductImageList> productimagelist;
    private List<ProductInfomation> productInformations;

    public productdetail getProductdetail() {
        return Productdetail;
    }

    public void setProductdetail(productdetail productdetail) {
        // Java names are case-sensitive: the field Productdetail differs from the parameter
        // productdetail, so this assigns the field without needing this.
        Productdetail = productdetail;
    }

    public List<ProductImageList> getProductimagelist() {
        return productimagelist;
    }

    public void setProductimagelist(List<ProductImageList> productimagelist) {
        this.productimagelist = productimagelist;
    }

    public List<ProductInfomation> getProductInformations() {
        return productInformations;
    }

    public void setProductInformations(List<ProductInfomation> productInformations) {
        this.productInformations = productInformations;
    }
}
