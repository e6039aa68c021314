/*
 * Declares product calls: nearby products, a single product by id, nearby special-price items, the
 * daily fresh-greens list, deletion by id, and detailed product information. Each method returns
 * void and passes its result to the trailing BussinessCallBack. getFreshGreensList is the only
 * call that takes no request object.
 */
package cn.raldavel.fresh.common.service.product;

import cn.raldavel.fresh.common.entity.Product;
import cn.raldavel.fresh.common.entity.ProductInformationRequest;
import cn.raldavel.fresh.common.entity.ProductdetailDTO;
import cn.raldavel.fresh.common.entity.SpecialPrice;
import cn.raldavel.fresh.common.request.SpecialPriceRequest;
import cn.raldavel.fresh.common.response.FreshGreensResponse;
import cn.raldavel.fresh.common.service.Api;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.PathVariable;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public interface ProductService {

    /**
     * Takes this package's ProductNearbyRequest and yields a list of Product, while get below
     * fetches one Product by id.
     */
    @Api("/product/nearby")
    void nearby(ProductNearbyRequest req, BussinessCallBack<List<Product>> callBack);
    /**
     * 获取商品详情
     */
    @Api(value = "/product/{id}", method = HttpRequest.HttpMethod.GET)
    void get(@PathVariable("id") long id, BussinessCallBack<Product> callBack);


    /**
     * 获取当前所有特价商品
     */
    @Api(value = "/product/nearbyspecialprice")
    void nearbySpecialPriceList(SpecialPriceRequest specialPriceRequest, BussinessCallBack<List<SpecialPrice>> callBack);

    /**
     * 获取每天新鲜蔬菜
     */
    @Api(value = "/public/timefresh", method = HttpRequest.HttpMethod.GET)
    void getFreshGreensList(BussinessCallBack<List<FreshGreensResponse>> callBack);

    /**
     * Deletion is sent as a GET on the /shopadmin path, and its outcome is reported as a Boolean.
     */
    @Api(value = "/shopadmin/product/delete/{id}", method = HttpRequest.HttpMethod.GET)
    void deleteById(@PathVariable("id") long id, BussinessCallBack<Boolean> callBack);

    /**
     * 获取产品详情信息
     */
    @Api("/productInformation/getproductdetaillist")
    void getproductinformation(ProductInformationRequest request,BussinessCallBack<ProductdetailDTO> callBack);


}
