/*
 * Carries an image recognition result: a list of ImageTag entries plus one search string. Both
 * fields are set through plain setters and read back through getters, with no checks.
 */
package cn.raldavel.fresh.common.dto;

import cn.raldavel.fresh.common.entity.ImageTag;

import java.io.Serializable;
import java.util.List;

/**
 * 图像识别结果
 *
 */
public class ImageTagsResult implements Serializable {

    //标签列表
    private List<ImageTag> taglist;

    //搜索字符串（热词）
    private String seachStr;

    public List<ImageTag> getTaglist() {
        return taglist;
    }

    public void setTaglist(List<ImageTag> taglist) {
        this.taglist = taglist;
    }

    public String getSeachStr() {
        return seachStr;
    }

    public void setSeachStr(String seachStr) {
        this.seachStr = seachStr;
    }

    @Override
    public String toString() {
        // Concatenates the list's own toString with the raw string, so a null field prints as
        // null.
        return "ImageTagsResult [taglist=" + taglist + ", seachStr=" + seachStr + "]";
    }

}
