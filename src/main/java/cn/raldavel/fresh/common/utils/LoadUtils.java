package cn.raldavel.fresh.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.raldavel.fresh.common.service.BussinessCallBack;

import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LoadUtils {

    /** 延迟上传的时间 */
    private static final long UPLOAD_DELAY_MILLIS = 10 * 1000;

    /** crash 文件名，放在程序临时目录（FileUtils.getTempDir）下 */
    private static final String CRASH_FILE_NAME = "crash.log";

    /**
     * 稍后检查 crash 文件，存在则上传到 /crash/upload，成功后删除；不存在则什么也不做
     */
    public static void uploadCrashFileDelayed(Context context, final EnumConst.AppType appType) {
        final Context ctx = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                final File file = new File(FileUtils.getTempDir(ctx), CRASH_FILE_NAME);
                if (!file.isFile()) {
                    return;
                }
                Map<String, String> fields = new HashMap<String, String>();
                fields.put("appType", appType.name());
                Networks.sendFile(ctx, "/crash/upload", file, fields, new BussinessCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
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
