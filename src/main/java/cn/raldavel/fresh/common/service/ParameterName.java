/*
 * Annotation carrying one name string; it declares no retention or target.
 */
package cn.raldavel.fresh.common.service;

public @interface ParameterName {
	String value();
}
