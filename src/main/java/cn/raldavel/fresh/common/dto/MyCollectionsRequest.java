/*
 * Has no fields, so an instance carries no request parameters.
 */
package cn.raldavel.fresh.common.dto;

/**
 * 我的收藏请求
 */
public class MyCollectionsRequest {

    public MyCollectionsRequest() {
    }
}
