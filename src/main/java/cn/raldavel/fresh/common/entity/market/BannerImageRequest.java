/*
 * Paging request for carousel images that adds a link type filter to the fields inherited from
 * PageRequest.
 */
package cn.raldavel.fresh.common.entity.market;

import cn.raldavel.fresh.common.service.common.PageRequest;

public class BannerImageRequest extends PageRequest {
    private String linkType;//轮播图种类

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }
}
