/*
 * Runtime method annotation giving a service interface method its request path and HTTP method.
 * The method defaults to POST when none is given, which LoginApi relies on.
 */
package cn.raldavel.fresh.common.service;

import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * service api,just annotation on the interface method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Api {
	HttpRequest.HttpMethod method() default HttpRequest.HttpMethod.POST;
    /**
     * Request path, which may hold {name} placeholders, as the paths in AddressService do.
     */
    String value();
}
