/*
 * Returns a directory for temporary files, trying in order the external cache, the external
 * Pictures files directory, a folder named after the package at the external storage root, and
 * finally the internal cache.
 */
package cn.raldavel.fresh.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * 获取程序临时目录
     */
    public static File getTempDir(Context ctx) {
        File dir = ctx.getExternalCacheDir();
        // The external directories are null when shared storage is unavailable, which moves the
        // search on to the next choice.
        if (dir == null) {
            dir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        if (dir == null) {
            final File externalCacheDir = Environment.getExternalStorageDirectory();
            if (externalCacheDir != null) {
                dir = new File(externalCacheDir, ctx.getPackageName());
                if (dir != null && !dir.exists()) {
                    // If mkdirs fails, the internal-cache fallback below is taken.
                    if (!dir.mkdirs()) {
                        System.out.println("创建目录失败aaa " + dir);
                        dir = null;
                    }
                }
            }
        }
        if (dir == null) {
            dir = ctx.getCacheDir();
        }
        return dir;
    }
}
