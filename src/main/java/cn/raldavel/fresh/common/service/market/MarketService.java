/*
 * Declares the market-area server calls. Each method is tied by its @Api annotation to a path
 * under /market and returns void. Its result arrives through the BussinessCallBack passed last.
 * Paths under /market/rec return recommendations, and paths under /market/list return listings.
 */
package cn.raldavel.fresh.common.service.market;

import cn.raldavel.fresh.common.entity.BannerImages;
import cn.raldavel.fresh.common.entity.DetailedShop;
import cn.raldavel.fresh.common.entity.RecommendBrands;
import cn.raldavel.fresh.common.entity.Shop;
import cn.raldavel.fresh.common.entity.market.BannerImageRequest;
import cn.raldavel.fresh.common.entity.market.LocationShopOfMarketRequest;
import cn.raldavel.fresh.common.entity.market.MarketCompany;
import cn.raldavel.fresh.common.entity.market.MarketLocationRequest;
import cn.raldavel.fresh.common.entity.market.MarketRequest;
import cn.raldavel.fresh.common.entity.market.ShopOfMarketRequest;
import cn.raldavel.fresh.common.service.Api;
import cn.raldavel.fresh.common.service.BussinessCallBack;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public interface MarketService {

    @Api("/market/rec/companyList")
    void recommendCompanies(MarketRequest req, BussinessCallBack<List<MarketCompany>> back);

    @Api("/market/rec/banners")
    void recommendBanners(BannerImageRequest request, BussinessCallBack<BannerImages> back);

    @Api("/market/list/companies")
    void companies(MarketRequest request, BussinessCallBack<List<MarketCompany>> back);

    /**
     * Yields plain Shop entries, whereas recommendShop yields DetailedShop. findShopsByLocation
     * returns the same Shop type but takes a location-based request.
     */
    @Api(value = "/market/list/shops", method = HttpRequest.HttpMethod.POST)
    void findShops(ShopOfMarketRequest req, BussinessCallBack<List<Shop>> back);

    @Api(method = HttpRequest.HttpMethod.POST, value = "/market/rec/shopList")
    void recommendShop(MarketLocationRequest request, BussinessCallBack<List<DetailedShop>> back);

    @Api(value = "/market/list/shopList", method = HttpRequest.HttpMethod.POST)
    void findShopsByLocation(LocationShopOfMarketRequest req, BussinessCallBack<List<Shop>> back);

    @Api(value = "/market/rec/brandsInfo")
    void recommendBrandsInfo(MarketLocationRequest request , BussinessCallBack<RecommendBrands> back);
}
