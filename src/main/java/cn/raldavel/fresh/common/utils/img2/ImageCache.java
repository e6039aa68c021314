package cn.raldavel.fresh.common.utils.img2;

/**
 * URL-keyed memory cache; get returns null on a miss.
 */
public interface ImageCache<T>
{
	/**
	 * 根据URL获取图片
	 * 
	 * @param imageUrl
	 * @return
	 */
	T get(String imageUrl);

	/**
	 * 图片存缓存
	 * 
	 * @param imageUrl
	 * @param img
	 */
	void put(String imageUrl, T img);
}
