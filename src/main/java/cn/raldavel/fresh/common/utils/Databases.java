/*
 * Caches one DbUtils database handle for the application context, building it on first use or when
 * a different application context is passed. The schema version is read from a string resource,
 * and an upgrade drops the whole database and recreates the android_metadata table with a zh_CN
 * locale row.
 */
package cn.raldavel.fresh.common.utils;

import android.content.Context;
import android.util.Log;

import cn.raldavel.fresh.common.R;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class Databases {

    private static DbUtils instance = null;
    private static Context ctxInstance = null;

    public static DbUtils create(final Context ctx) {
        // Keying on the application context lets callers holding any Activity or Service of the
        // same app reuse the cached instance.
        Context appCtx = ctx.getApplicationContext();
        if (ctxInstance == null || instance == null || ctxInstance != appCtx) {

            ctxInstance = appCtx;

            DbUtils.DaoConfig config = new DbUtils.DaoConfig(ctx);
            String v = ctx.getString(R.string.db_version);
            // db_version must parse as a decimal integer; otherwise NumberFormatException escapes
            // from create.
            int ver = Integer.parseInt(v);
            config.setDbVersion(ver);

            config.setDbUpgradeListener(new DbUtils.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                    // 版本升级时直接删除旧数据库
                    try {
                        Log.i("Databases", "数据库版本升级, 从 ver" + oldVersion + " 升级到 ver" + newVersion + ", 准备删除数据库");

                        // Every version change loses all stored data; if the drop fails it is only
                        // logged and the metadata step below still runs.
                        db.dropDb();

                        Log.i("Databases", "数据库版本升级, 删除旧数据库成功");

                    } catch (DbException e) {
                        Log.e("Databases", "数据库版本升级, 删除旧数据库失败", e);
                    }

                    try {
                        // 重新创建 android_metadata 表
                        db.execNonQuery("CREATE TABLE \"android_metadata\" (\"locale\" TEXT DEFAULT 'zh_CN')");
                        db.execNonQuery("INSERT INTO \"android_metadata\" VALUES ('zh_CN')");
                        Log.e("Databases", "Create table 'android_metadata' success.");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            });
            DbUtils db = DbUtils.create(config);
            db.configAllowTransaction(true);
            db.configDebug(true);

            instance = db;
        }
        return instance;
    }
}
