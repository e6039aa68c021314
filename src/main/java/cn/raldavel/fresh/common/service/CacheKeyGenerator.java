/*
 * Builds a cache key string from an invoked method and its arguments; Cacheable chooses which
 * implementation is used.
 */
package cn.raldavel.fresh.common.service;

import java.lang.reflect.Method;

public interface CacheKeyGenerator {

	public String generate(Method method, Object[] args);
}
