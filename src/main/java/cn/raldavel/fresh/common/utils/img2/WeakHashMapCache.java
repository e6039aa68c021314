/*
 * Caches Drawables in a WeakHashMap, whose entries may disappear once no other code holds the URL
 * key string.
 */
package cn.raldavel.fresh.common.utils.img2;

import android.graphics.drawable.Drawable;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 弱引用图片缓存
 */
public class WeakHashMapCache implements ImageCache<Drawable> {

	private Map<String, Drawable> innerCache = new WeakHashMap<String, Drawable>();

	@Override
	public Drawable get(String imageUrl) {
		return innerCache.get(imageUrl);
	}

	@Override
	public void put(String imageUrl, Drawable img) {
		innerCache.put(imageUrl, img);
	}

}
