/*
 * Extends the paging fields with a company id, a position and a sort key for recommendation
 * queries by location. Every accessor passes its value through unchanged, and no check is made on
 * the range or format of any field.
 */
package cn.raldavel.fresh.common.entity.market;

import cn.raldavel.fresh.common.service.common.PageRequest;

/**
 * 按位置查询推荐店铺/品牌
 */
public class MarketLocationRequest extends PageRequest {

    /**
     * An int here, while MarketRequest and ShopOfMarketRequest hold companyId as a long; an id
     * above Integer.MAX_VALUE does not fit this field.
     */
    private int companyId;   // 厂家id
    private String latitude;   // 纬度
    private String longitude;   // 经度
    /**
     * A free-form String; no set of allowed values is enforced here.
     */
    private String sort;   // 排序方式

    public MarketLocationRequest() {
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
