/*
 * Records, through an xUtils table, which app version's guide pages have been seen, with id as the
 * primary key by xUtils convention.
 */
package cn.raldavel.fresh.common.ado;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 引导页记录
 */
@Table(name = "guide")
public class GuideDAO {

    private int id;   // 表id
    private String versionsMark;   // 已看过引导页的版本标记

    public GuideDAO() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVersionsMark() {
        return versionsMark;
    }

    public void setVersionsMark(String versionsMark) {
        this.versionsMark = versionsMark;
    }
}
