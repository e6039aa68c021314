/*
 * Declares two search calls, both sent as POST. One yields keyword suggestions for a SearchRequest
 * as a SearchKeywordsResult. The other takes a SortSearchRequest and yields a list of
 * DetailedShop.
 */
package cn.raldavel.fresh.common.service.shop;

import cn.raldavel.fresh.common.dto.SearchRequest;
import cn.raldavel.fresh.common.dto.SortSearchRequest;
import cn.raldavel.fresh.common.entity.DetailedShop;
import cn.raldavel.fresh.common.entity.search.SearchKeywordsResult;
import cn.raldavel.fresh.common.service.Api;
import cn.raldavel.fresh.common.service.BussinessCallBack;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public interface SearchService {

    @Api(method = HttpRequest.HttpMethod.POST, value = "/search/like_keywords")
    void likeSearchKeywords(SearchRequest searchRequest, BussinessCallBack<SearchKeywordsResult> callBack);

    /**
     * Yields DetailedShop, like MarketService.recommendShop, not the plain Shop used by the market
     * listing calls.
     */
    @Api(method = HttpRequest.HttpMethod.POST, value = "/shop/likeBySort")
    void likeShopsByNameAndSort(SortSearchRequest sortSearchRequest, BussinessCallBack<List<DetailedShop>> callBack);
}
