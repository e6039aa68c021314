/*
 * Keeps cached values in memory, grouped by cache name, with each group's key-to-entry map held
 * behind a soft reference so the garbage collector can drop a whole group when memory is short.
 * put creates the group map, or recreates it if it was collected, and stores the value with an
 * absolute expiry time. get discards collected groups and expired entries and returns null for
 * both.
 */
package cn.raldavel.fresh.common.service.cache;

import cn.raldavel.fresh.common.service.ServiceCache;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存缓存(基于软引用)
 *
 */
public class MemoryCache  implements ServiceCache {

    /**
     * The outer map is concurrent, but each per-name map inside it is a plain HashMap.
     */
    private Map<String, SoftReference<Map<Object, CacheData>>> innerCache = new ConcurrentHashMap<String, SoftReference<Map<Object, CacheData>>>();

    @SuppressWarnings("unchecked")
	@Override
    public <T> T get(String cacheName, Object key) {
	Object value = null;
	SoftReference<Map<Object, CacheData>> ref = innerCache.get(cacheName);
	if (ref != null) {
	    Map<Object, CacheData> map = ref.get();
	    if (map == null) {
		innerCache.remove(cacheName);
	    } else {
		CacheData cacheData = map.get(key);
		if (cacheData != null) {
		    // An entry counts as expired only once the current time has passed its deadline, and
		    // it is removed here on read, not by a timer.
		    if (cacheData.expireTime < System.currentTimeMillis()) {
			map.remove(key);
		    } else {
			value = cacheData.data;
		    }
		}
	    }
	}
	return (T) value;
    }

    @Override
    public void put(String cacheName, Object key, Object value, int expireInSecond) {
	if (cacheName != null) {
	    SoftReference<Map<Object, CacheData>> ref = innerCache.get(cacheName);
	    if (ref == null) {
		Map<Object, CacheData> map = new HashMap<Object, CacheData>();
		ref = new SoftReference<Map<Object,CacheData>>(map);
		innerCache.put(cacheName, ref);
	    }
	    Map<Object, CacheData> map = ref.get();
	    if (map == null) {
		map = new HashMap<Object, CacheData>();
		SoftReference<Map<Object, CacheData>> newRef = new SoftReference<Map<Object,CacheData>>(map);
		innerCache.put(cacheName, newRef);
	    }

	    CacheData cacheData = new CacheData();
	    cacheData.data = value;
	    // Seconds become an absolute deadline in milliseconds; for example, 60 gives the current
	    // time plus 60000 ms.
	    cacheData.expireTime = System.currentTimeMillis() + expireInSecond * 1000;
	    map.put(key, cacheData);
	}
    }

    @Override
    public void clearCache() {
	innerCache.clear();
    }

    @Override
    public void clearCache(String cacheName) {
	innerCache.remove(cacheName);
    }

    private static class CacheData {
	public Object data;
	public long expireTime;
    }

}
