/*
 * Helpers for image-related work. The URL methods append width and height query parameters for
 * server-side thumbnails. The pixel and crop methods work locally on Bitmaps. selectPhoto starts
 * the capture screen, whose result comes back to the caller's onActivityResult. upload sends the
 * file through Networks.sendFile with its extension as a form field.
 */
package cn.raldavel.fresh.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.raldavel.fresh.common.PictureActivity;
import cn.raldavel.fresh.common.entity.ImageInfo;
import cn.raldavel.fresh.common.service.BussinessCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片工具：缩略图地址、尺寸换算、裁剪、拍照和上传
 */
public class ImageUtils {

    /** 拍照（PictureActivity）的请求码，PictureActivity 成功时以 31 返回 "imgUri" */
    private static final int REQUEST_CODE_CAMERA = 30;

    /**
     * 指定宽高的缩略图地址：url?w=宽&h=高
     */
    public static String cutToAppoint(String url, int width, int height) {
        if (url == null || url.length() == 0) {
            // Null or empty URLs are returned as they are, so callers can pass missing image
            // fields straight through.
            return url;
        }
        // Uses '&' when a query already exists: "a.jpg" with 100, 80 gives "a.jpg?w=100&h=80", and
        // "a.jpg?v=2" gives "a.jpg?v=2&w=100&h=80".
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "w=" + width + "&h=" + height;
    }

    /**
     * 正方形缩略图地址：url?w=边长&h=边长
     */
    public static String cutToSquare(String url, int size) {
        return cutToAppoint(url, size, size);
    }

    /**
     * 指定宽度（高度按比例）的缩略图地址：url?w=宽
     */
    public static String cutToWidth(String url, int width) {
        if (url == null || url.length() == 0) {
            return url;
        }
        // Same joining rule as cutToAppoint, but only the width is sent.
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "w=" + width;
    }

    /**
     * dip 转为像素
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel: 11dip at
        // density 1.5 gives 16.5 + 0.5 = 17.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 读取图片文件，取中间的正方形并缩放为 size x size（size 不大于 0 时不缩放）；读取失败返回 null
     */
    public static Bitmap cropSquare(String path, int size) {
        // The whole file is decoded at full resolution before cropping.
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int side = Math.min(w, h);
        // Worked example: 400x300 gives side 300 and an x offset of 50, cutting the centre
        // 300x300.
        Bitmap square = Bitmap.createBitmap(src, (w - side) / 2, (h - side) / 2, side, side);
        // No scaling step when the crop already has the requested size.
        if (size > 0 && size != side) {
            square = Bitmap.createScaledBitmap(square, size, size, true);
        }
        return square;
    }

    /**
     * 拍照：打开 PictureActivity（请求码 30），结果回到 activity 的 onActivityResult
     */
    public static void selectPhoto(Activity activity) {
        Intent intent = new Intent(activity, PictureActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * 上传图片到 /image/upload（multipart 表单项 "file"，扩展名放在表单项 "suffix"），服务器返回 ImageInfo
     */
    public static void upload(Context ctx, File file, String suffix, BussinessCallBack<ImageInfo> callback) {
        Map<String, String> fields = new HashMap<String, String>();
        // The extension goes in a separate field alongside the file part.
        fields.put("suffix", suffix);
        Networks.sendFile(ctx, "/image/upload", file, fields, callback);
    }
}
