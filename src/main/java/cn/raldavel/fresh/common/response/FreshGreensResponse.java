/*
 * Describes one seasonal dish by name and image address, as a mutable bean whose fields are both
 * null until set.
 */
package cn.raldavel.fresh.common.response;

/**
 * 时令菜品
 */
public class FreshGreensResponse {

    private String name;   // 名称
    private String imageUrl;   // 图片地址

    public FreshGreensResponse() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
