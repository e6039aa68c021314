/*
 * Saves and looks up GuideDAO records in the local database opened by Databases.create.
 * DbException is printed and swallowed in both methods, so callers never see a database error.
 */
package cn.raldavel.fresh.common.service;

import android.content.Context;

import cn.raldavel.fresh.common.ado.GuideDAO;
import cn.raldavel.fresh.common.utils.Databases;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

public class GuideService {
    private DbUtils db;

    public GuideService(Context ctx) {
        db = Databases.create(ctx);
    }

    public void saveGuide(GuideDAO gao) {
        try {
            // A null record is skipped without any error.
            if (gao != null) {
                db.save(gao);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first record whose versionsMark equals the argument. It returns null when
     * nothing matches or the query fails.
     */
    public GuideDAO getGuide(String versionsMark) {
        GuideDAO gao = null;
        Selector selector = Selector.from(GuideDAO.class);
        selector.where("versionsMark", "==", versionsMark);
        try {
            gao = db.findFirst(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return gao;
    }
}
