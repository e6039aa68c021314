/*
 * Combines paging, a search type and keyword, a sort option, and the caller's coordinates into one
 * shop-search request. Every value is an unchecked string, so the sort text and the coordinate
 * format are whatever the caller puts in.
 */
package cn.raldavel.fresh.common.dto;

import cn.raldavel.fresh.common.service.common.PageRequest;

/**
 * 店铺搜索(带排序)请求
 */
public class SortSearchRequest extends PageRequest {

    private String searchType;   // EnumConst.SearchType 的名称
    private String keyword;   // 关键字
    /**
     * Free text, not an enum, so an unknown sort value passes through unchanged.
     */
    private String sort;   // 排序方式
    /**
     * The coordinates are text here, matching how the location records store them, so they can be
     * copied across without conversion.
     */
    private String latitude;   // 纬度
    private String longitude;   // 经度

    public SortSearchRequest() {
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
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
}
