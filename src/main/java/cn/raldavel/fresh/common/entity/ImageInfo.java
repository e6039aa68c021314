/*
 * Pairs an image URL with an integer image server id; both use plain accessors, and toString
 * prints the URL first.
 */
package cn.raldavel.fresh.common.entity;

public class ImageInfo {
    private int imgServerId;
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getImgServerId() {
        return imgServerId;
    }

    public void setImgServerId(int imgServerId) {
        this.imgServerId = imgServerId;
    }

    @Override
    public String toString() {
        return "ImageInfo [imgUrl=" + imgUrl + ", imgServerId=" + imgServerId + "]";
    }

}
