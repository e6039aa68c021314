/*
 * An empty Serializable class with a fixed serialVersionUID and a no-argument constructor, holding
 * no other state.
 */
package cn.raldavel.fresh.common.entity;

import java.io.Serializable;

/**
 * 图片标签
 */
public class ImageTag implements Serializable {

    private static final long serialVersionUID = -3154612437718690287L;

    public ImageTag() {
    }
}
