/*
 * Has no fields, so an instance carries no parameters.
 */
package cn.raldavel.fresh.common.dto;

/**
 * 图片标签请求
 */
public class TagOfImageRequestDTO {

    public TagOfImageRequestDTO() {
    }
}
