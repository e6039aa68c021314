package cn.raldavel.fresh.common.utils.img;

/**
 * 图片 key 与本地路径
 */
public class ImageInfo {

    private String key;   // 图片key
    private String path;   // 本地路径

    public ImageInfo() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
