/*
 * An ImageView that loads a remote image off the main thread and also carries a Homelink for
 * whoever handles its clicks. setImage shows a loading image, fetches the bitmap on a shared
 * thread pool, and posts the result back to the main looper. There the result is shown only if no
 * newer image was requested in the meantime, and a null bitmap shows the fallback image.
 */
package cn.raldavel.fresh.user.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.raldavel.fresh.common.entity.Homelink;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 能显示网络图片的 ImageView（首页广告图用），并带着点击后要打开的链接 Homelink。
 * 图片在后台线程取得（SmartImage.getBitmap），取到后回主线程显示。
 */
public class SmartImageView extends ImageView {

    /**
     * Static, so every instance shares one pool; a cached pool starts a new thread when none is
     * idle.
     */
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();

    private Homelink homelink;
    /** 最近一次要显示的图；后台取回的若不是它就丢掉（列表复用时） */
    private SmartImage currentImage;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Homelink getHomelink() {
        return homelink;
    }

    public void setHomelink(Homelink homelink) {
        this.homelink = homelink;
    }

    /**
     * 显示网络图片
     *
     * @param url           图片地址
     * @param fallbackResId 取不到时显示的图
     * @param loadingResId  加载中显示的图
     */
    public void setImageUrl(String url, int fallbackResId, int loadingResId) {
        setImage(new WebImage(url), fallbackResId, loadingResId);
    }

    public void setImage(final SmartImage image, final int fallbackResId, int loadingResId) {
        // This must run on the main thread, because it changes the view, and the posted check
        // reads currentImage there too.
        currentImage = image;
        setImageResource(loadingResId);
        final Context context = getContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = image.getBitmap(context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This is a reference comparison, so a new call makes an earlier result
                        // stale even for the same url. For example, a reused view given A and then
                        // B ignores A when A arrives last.
                        if (image != currentImage) {
                            return;
                        }
                        if (bitmap != null) {
                            setImageBitmap(bitmap);
                        } else {
                            setImageResource(fallbackResId);
                        }
                    }
                });
            }
        });
    }

    /**
     * 网络图片：用应用的图片加载器（img2）取图，先查本地存档，没有再下载并存档。
     */
    public static class WebImage implements SmartImage {

        private String url;

        public WebImage(String url) {
            this.url = url;
        }

        @Override
        public Bitmap getBitmap(Context context) {
            Drawable drawable = AsyncImageLoaderFactory.getImageLoader(context).loadImageFromUrl(url);
            // A null or non-bitmap drawable gives null, so the view shows the fallback image.
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            return null;
        }
    }
}
