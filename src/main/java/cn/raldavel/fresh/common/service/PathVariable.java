/*
 * Runtime parameter annotation naming the {placeholder} in an Api path that the argument fills,
 * such as id in AddressService.
 */
package cn.raldavel.fresh.common.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface PathVariable {
	String value();
}
