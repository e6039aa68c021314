/*
 * Lazily builds one shared AsyncImageLoader backed by a RealNameImageStore; the Context given on
 * the first call sets the storage folder and later Contexts are ignored.
 */
package cn.raldavel.fresh.common.utils.img2;

import android.content.Context;

public class AsyncImageLoaderFactory
{

    private static AsyncImageLoader instance;

    public static AsyncImageLoader getImageLoader(Context ctx)
    {
        if (instance == null)
        {
            AsyncImageLoader.ImageStore store = new RealNameImageStore(ctx);
            instance = new AsyncImageLoader(store);
        }

        return instance;
    }
}
