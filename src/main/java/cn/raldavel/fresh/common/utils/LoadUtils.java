/*
 * Keeps a crash log between launches. installCrashHandler wraps the default uncaught-exception
 * handler so that a crash writes its stack trace to a file in the temp directory before the
 * previous handler runs. On a later launch, uploadCrashFileDelayed posts a delayed check on the
 * main thread that sends that file and deletes it only after a successful reply. The two methods
 * meet only through the shared file name and FileUtils.getTempDir.
 */
package cn.raldavel.fresh.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.raldavel.fresh.common.service.BussinessCallBack;

import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

public class LoadUtils {

    /** 延迟上传的时间 */
    private static final long UPLOAD_DELAY_MILLIS = 10 * 1000;

    /** crash 文件名，放在程序临时目录（FileUtils.getTempDir）下 */
    private static final String CRASH_FILE_NAME = "crash.log";

    /** crash 文件所在的程序；装过处理器后不为 null */
    private static Context crashContext;

    /**
     * 程序启动时装一次：未捕获的异常把堆栈写进 crash 文件，再交给原来的处理器；下次启动时上传
     */
    public static synchronized void installCrashHandler(Context context) {
        boolean installed = crashContext != null;
        // Always refreshed, so the handler writes using the latest application context.
        crashContext = context.getApplicationContext();
        // A second call only updates the context and does not wrap the handler again.
        if (installed) {
            return;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                try {
                    // Creating the PrintStream truncates any older log, so only the last crash is
                    // kept.
                    PrintStream out = new PrintStream(new File(FileUtils.getTempDir(crashContext), CRASH_FILE_NAME), "UTF-8");
                    e.printStackTrace(out);
                    out.close();
                } catch (IOException ignored) {
                }
                // The previous handler still runs, even when writing failed, so the platform's
                // normal crash handling takes place.
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    /**
     * 稍后检查 crash 文件，存在则上传到 /crash/upload，成功后删除；不存在则什么也不做
     */
    public static void uploadCrashFileDelayed(Context context, final EnumConst.AppType appType) {
        // The application context is held instead, so the delayed task does not keep the passed
        // activity alive for 10 seconds.
        final Context ctx = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                final File file = new File(FileUtils.getTempDir(ctx), CRASH_FILE_NAME);
                // Nothing is sent when no crash was recorded.
                if (!file.isFile()) {
                    return;
                }
                Map<String, String> fields = new HashMap<String, String>();
                fields.put("appType", appType.name());
                Networks.sendFile(ctx, "/crash/upload", file, fields, new BussinessCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The file is removed only on success; after a business error it stays and
                        // is sent again on a later launch.
                        file.delete();
                    }

                    @Override
                    public void onBussinessException(int bussinessCode, String message) {
                    }
                });
            }
        }, UPLOAD_DELAY_MILLIS);
    }
}
