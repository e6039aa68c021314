/*
 * Stand-in for the xUtils 2 SDK, which is not on Maven Central: only the members this app calls.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片加载：在后台线程下载并解码，回到主线程设置到 ImageView；失败时不做处理。
 */
public class BitmapUtils {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored and nothing is cached in this stub, so every call downloads the image
     * again; xUtils BitmapUtils keeps memory and disk caches.
     */
    public BitmapUtils(Context context) {
    }

    public void display(final ImageView imageView, final String uri) {
        if (imageView == null || uri == null || uri.length() == 0) {
            return;
        }
        new Thread("BitmapUtils") {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                if (bitmap != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }.start();
    }

    private static Bitmap load(String uri) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
