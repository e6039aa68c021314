/*
 * Hands out the ServiceCache registered under a given cache name.
 */
package cn.raldavel.fresh.common.service;

public interface CacheManager 
{
	public ServiceCache getCache(String cacheName);
}
