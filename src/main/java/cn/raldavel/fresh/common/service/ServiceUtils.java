/*
 * Static entry point that builds service implementations and clears the shared in-memory cache.
 */
package cn.raldavel.fresh.common.service;

import android.content.Context;

import cn.raldavel.fresh.common.service.cache.MemoryCache;
import cn.raldavel.fresh.common.service.impl.OldServiceFactory;
import cn.raldavel.fresh.common.service.impl.CacheServiceFactory;
import cn.raldavel.fresh.common.service.impl.ServiceFactory;

/**
 * @Description: 获取服务工具的装饰类
 */
public class ServiceUtils {

    private static final String TAG = ServiceUtils.class.getSimpleName();

    /**
     * A single MemoryCache held in a static field, so every caller of clearCache acts on the same
     * store.
     */
    private static final ServiceCache cache = new MemoryCache();

    public static void clearCache() {
        cache.clearCache();
    }

    /**
     * The argument is passed on as a cache name, so it clears that whole named cache.
     */
    public static void clearCache(final String key) {
        cache.clearCache(key);
    }

    /**
     * Every call builds a new OldServiceFactory and wraps it in a CacheServiceFactory, then
     * returns what the wrapper creates for clazz, for example getService(ctx, LoginApi.class).
     */
    public static <T> T getService(Context ctx, Class<T> clazz) {
        ServiceFactory factory = new OldServiceFactory();
        ServiceFactory cacheFactory = new CacheServiceFactory(factory);
        T t = cacheFactory.createService(ctx, clazz);
        return t;
    }
}
