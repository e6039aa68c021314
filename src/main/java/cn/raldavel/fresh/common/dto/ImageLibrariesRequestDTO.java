/*
 * Has no fields, so an instance carries no query parameters.
 */
package cn.raldavel.fresh.common.dto;

/**
 * 图库查询请求
 */
public class ImageLibrariesRequestDTO {

    public ImageLibrariesRequestDTO() {
    }
}
