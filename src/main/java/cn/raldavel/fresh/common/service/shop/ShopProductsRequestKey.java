/*
 * Builds the cache key for ShopService.products from the id of its ShopProductsRequest argument.
 */
package cn.raldavel.fresh.common.service.shop;

import cn.raldavel.fresh.common.service.CacheKeyGenerator;

import java.lang.reflect.Method;

public class ShopProductsRequestKey implements CacheKeyGenerator {
    @Override
    public String generate(Method m, Object[] args) {
        // Expects the request as the first argument and ignores the Method parameter. A request
        // with id 42 yields the key "42", and no other request field enters the key.
        ShopProductsRequest req = (ShopProductsRequest) args[0];
        return Long.toString(req.getId());
    }
}
