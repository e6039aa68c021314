/*
 * Adds a company id to the paging fields so results can be paged within one company.
 */
package cn.raldavel.fresh.common.entity.market;

import cn.raldavel.fresh.common.service.common.PageRequest;

/**
 * 厂家分页请求
 */
public class MarketRequest extends PageRequest {

    /**
     * Defaults to 0 when the caller never sets it.
     */
    private long companyId;   // 厂家id

    public MarketRequest() {
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }
}
