/*
 * Paging request for products that adds three filters to PageRequest: a company id, a market id
 * and a product category id. All three are primitives, so an unset filter reads as 0 rather than
 * null.
 */
package cn.raldavel.fresh.common.entity.market;

import cn.raldavel.fresh.common.service.common.PageRequest;

public class ProductOfMarketRequest extends PageRequest {
    private long companyId;
    private long marketId;
    private int productCategoryId;

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getMarketId() {
        return marketId;
    }

    public void setMarketId(long marketId) {
        this.marketId = marketId;
    }

    public int getProductCategoryId() {
        return productCategoryId;
    }

    public void setProductCategoryId(int productCategoryId) {
        this.productCategoryId = productCategoryId;
    }
}
