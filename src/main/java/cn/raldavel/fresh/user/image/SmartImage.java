/*
 * Declares one method that builds a Bitmap from an Android Context.
 */
package cn.raldavel.fresh.user.image;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
    public Bitmap getBitmap(Context context);
}
