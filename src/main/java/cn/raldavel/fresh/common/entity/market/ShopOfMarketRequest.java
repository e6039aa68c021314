/*
 * Adds a company id to the paging fields; LocationShopOfMarketRequest extends it with a position.
 */
package cn.raldavel.fresh.common.entity.market;

import cn.raldavel.fresh.common.service.common.PageRequest;

/**
 * 厂家店铺分页请求
 */
public class ShopOfMarketRequest extends PageRequest {

    /**
     * Defaults to 0 when the caller never sets it.
     */
    private long companyId;   // 厂家id

    public ShopOfMarketRequest() {
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }
}
