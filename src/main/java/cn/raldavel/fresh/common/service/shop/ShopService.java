/*
 * Declares shop calls: lookup, detail and status by id, nearby shops, a shop's products,
 * order-comment publishing, and the user's favorite shops. Two methods carry @Cacheable:
 * getShopById with no key generator, and products, whose key ShopProductsRequestKey builds from
 * the request id. Each method returns void and hands its result to the trailing BussinessCallBack.
 */
package cn.raldavel.fresh.common.service.shop;

import cn.raldavel.fresh.common.dto.PublishCommentRequest;
import cn.raldavel.fresh.common.entity.OrderCommentResponse;
import cn.raldavel.fresh.common.entity.Shop;
import cn.raldavel.fresh.common.entity.ShopDetail;
import cn.raldavel.fresh.common.request.FavoritesDeletedRequest;
import cn.raldavel.fresh.common.request.FavshopRequest;
import cn.raldavel.fresh.common.service.Api;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.Cacheable;
import cn.raldavel.fresh.common.service.PathVariable;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public interface ShopService {
    @Api(value = "/shop/{id}", method = HttpRequest.HttpMethod.GET)
    @Cacheable
    void getShopById(@PathVariable("id") long id, BussinessCallBack<Shop> callBack);
    /**
     * 获取店铺详情
     */
    @Api(value = "/shop/detail/{id}", method = HttpRequest.HttpMethod.GET)
    void getShopDetileById(@PathVariable("id") long id, BussinessCallBack<ShopDetail> callBack);
    @Api(value = "/comment/publish")
    void publishOrderComment(PublishCommentRequest request,BussinessCallBack<OrderCommentResponse> callBack);

    @Api(value = "/shop/nearby")
    void nearby(ShopNearbyRequest req, BussinessCallBack<List<Shop>> callBack);

    /**
     * 获取商铺状态
     */
    @Api(value = "/shop/status/{id}", method = HttpRequest.HttpMethod.GET)
    void getShopStatus(@PathVariable("id") long shopId, BussinessCallBack<ShopStatusResponse> callBack);

    /**
     * The key generator reads only the request's id, so requests that differ in other fields share
     * one cache key.
     */
    @Api(value = "/shop/products")
    @Cacheable(keyGenerator = ShopProductsRequestKey.class)
    void products(ShopProductsRequest request, BussinessCallBack<ShopProductsResult> callBack);

    /**
     * All four favorite calls POST under /userinformation. getmyfavesList, createfavshop and
     * deltefavshop take a FavshopRequest, while deleteFavoriteShops takes a
     * FavoritesDeletedRequest.
     */
    @Api(value = "/userinformation/favshops", method = HttpRequest.HttpMethod.POST)
    void getmyfavesList(FavshopRequest favshopRequest, BussinessCallBack<List<Shop>> callBack);

    @Api(value = "/userinformation/createfavshop", method = HttpRequest.HttpMethod.POST)
    void createfavshop(FavshopRequest favshopRequest, BussinessCallBack<Boolean> callBack);

    @Api(value = "/userinformation/deltefavshop", method = HttpRequest.HttpMethod.POST)
    void deltefavshop(FavshopRequest favshopRequest, BussinessCallBack<Boolean> callBack);

    /**
     * Its path differs from deltefavshop's only by the trailing "s".
     */
    @Api(value = "/userinformation/deltefavshops", method = HttpRequest.HttpMethod.POST)
    void deleteFavoriteShops(FavoritesDeletedRequest shopDeleteRequest, BussinessCallBack<Boolean> callBack);
}
