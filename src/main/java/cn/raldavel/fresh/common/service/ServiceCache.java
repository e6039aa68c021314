/*
 * Named cache store: put an entry with its own lifetime in seconds, get by key, or clear one named
 * cache or all of them.
 */
package cn.raldavel.fresh.common.service;

public interface ServiceCache {

	public void put(String cacheName, final Object key, final Object value, int expireInSeconds);

	public <T> T  get(String cacheName, final Object key);

	public void clearCache(String cacheName);

	public void clearCache();
}
