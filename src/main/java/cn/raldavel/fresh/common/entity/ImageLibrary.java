/*
 * An empty class: no fields, only a public no-argument constructor.
 */
package cn.raldavel.fresh.common.entity;

/**
 * 图库图片
 */
public class ImageLibrary {

    public ImageLibrary() {
    }
}
