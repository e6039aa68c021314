/*
 * Makes rounded-corner copies of bitmaps by drawing a mask and then the image through it.
 */
package cn.raldavel.fresh.user.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * 图片处理工具。
 */
public class ImageManager {

    /**
     * 圆角图片：返回 bitmap 的一份圆角副本，原图不变。
     *
     * @param color   圆角蒙版的颜色；只用来画出形状，其透明度不计（调用方传 347120，透明度为 0），所以图片总能显示
     * @param bitmap  原图
     * @param roundPx 圆角半径（原图像素）
     */
    public static Bitmap fillet(int color, Bitmap bitmap, int roundPx) {
        // ARGB_8888 has an alpha channel, so the cut corners stay transparent in the copy.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 先画圆角矩形作蒙版，再以 SRC_IN 画原图，只留下蒙版内的部分
        paint.setColor(color | 0xFF000000);
        // The radius is in source pixels; for example, 10 on a 100 by 100 image rounds each corner
        // with a 10-pixel arc.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
