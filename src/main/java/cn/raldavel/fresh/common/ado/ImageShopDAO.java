/*
 * Links a shop image key to the path of its locally cached file, using an xUtils-mapped table with
 * id as the primary key. It mirrors ImageGreenDAO but has its own table, so shop and product
 * caches never share rows.
 */
package cn.raldavel.fresh.common.ado;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 店铺图片缓存记录：key 对应本地文件路径
 */
@Table(name = "image_shop")
public class ImageShopDAO {

    private int id;   // 表id
    private String key;   // 图片key(地址)
    private String savePath;   // 本地保存路径

    public ImageShopDAO() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
