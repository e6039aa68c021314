/*
 * Builds a cache key from the method name alone when there is one argument; otherwise it uses the
 * name, an underscore and the first argument's toString.
 */
package cn.raldavel.fresh.common.service.impl;

import cn.raldavel.fresh.common.service.CacheKeyGenerator;

import java.lang.reflect.Method;

public class DefaultCacheKeyGenerator implements CacheKeyGenerator {

    @Override
    public String generate(Method m, Object[] args) {
	return (args.length == 1) ? m.getName() : (m.getName() + "_" + args[0].toString());
    }

}
