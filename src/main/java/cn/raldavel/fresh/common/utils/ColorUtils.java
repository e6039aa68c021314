/*
 * Builds a tint filter that paints the given colour only where the image is already opaque.
 */
package cn.raldavel.fresh.common.utils;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class ColorUtils {

    /**
     * 创建把图片着色为指定颜色的滤镜（保留图片的透明区域）
     */
    public static ColorFilter createColorFilter(int color) {
        // SRC_ATOP keeps the destination's alpha, so transparent pixels stay transparent.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
