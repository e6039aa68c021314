/*
 * Keeps cached values behind soft references in a concurrent map, so the VM may reclaim them under
 * memory pressure.
 */
package cn.raldavel.fresh.common.utils.img2;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 软引用图片缓存
 * 
 * @param <T>
 */
public class SoftReferenceCache<T> implements ImageCache<T> {

	/**
	 * ConcurrentHashMap rejects null keys, so get and put need a non-null URL.
	 */
	private Map<String, SoftReference<T>> innerCache = new ConcurrentHashMap<String, SoftReference<T>>();

	@Override
	public T get(String imageUrl) {
		SoftReference<T> ref = innerCache.get(imageUrl);
		if (ref == null) {
			return null;
		}
		T t = ref.get();
		// A cleared reference is removed lazily, the next time its URL is requested.
		if (t == null) {
			innerCache.remove(imageUrl);
			return null;
		}
		return t;
	}

	@Override
	public void put(String imageUrl, T img) {
		SoftReference<T> ref = new SoftReference<T>(img);
		innerCache.put(imageUrl, ref);
	}
}
