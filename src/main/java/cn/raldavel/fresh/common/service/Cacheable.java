/*
 * Runtime method annotation marking a service method whose result may be cached. It carries a
 * cache name, the key generator class, which defaults to DefaultCacheKeyGenerator, and an entry
 * lifetime.
 */
package cn.raldavel.fresh.common.service;

import cn.raldavel.fresh.common.service.impl.DefaultCacheKeyGenerator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Cacheable {
	
	public String name() default "";
	
	public Class<? extends CacheKeyGenerator> keyGenerator() default DefaultCacheKeyGenerator.class; 
	
	/**
	 * Lifetime in seconds, so the default of 3600 keeps an entry for one hour.
	 */
	public int expireInSeconds() default 3600; 

}
