/*
 * Adds a search type name and a keyword to the paging fields inherited from PageRequest.
 */
package cn.raldavel.fresh.common.dto;

import cn.raldavel.fresh.common.service.common.PageRequest;

/**
 * 搜索请求
 */
public class SearchRequest extends PageRequest {

    /**
     * This is a plain String rather than the enum, so a name that matches no constant is not
     * caught here.
     */
    private String searchType;   // EnumConst.SearchType 的名称
    private String keyword;   // 关键字

    public SearchRequest() {
    }

    public SearchRequest(String searchType, String keyword) {
        this.searchType = searchType;
        this.keyword = keyword;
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
}
