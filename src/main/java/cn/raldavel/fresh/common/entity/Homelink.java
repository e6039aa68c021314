/*
 * Describes where a home-page item leads: the link type, its value and whether to open a detail
 * view, all kept as strings.
 */
package cn.raldavel.fresh.common.entity;

/**
 * 首页链接
 */
public class Homelink {

    private String linkType;   // 链接类型 CHANNEL/URL/PRODUCTID/SHOPID...
    private String linkValue;   // 链接值
    /**
     * This is text, not a boolean; Boolean.parseBoolean turns any text other than "true" (ignoring
     * case), including null, into false.
     */
    private String isOpenDetail;   // 是否打开详情 "true"/"false"

    public Homelink() {
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public String getLinkValue() {
        return linkValue;
    }

    public void setLinkValue(String linkValue) {
        this.linkValue = linkValue;
    }

    public String getIsOpenDetail() {
        return isOpenDetail;
    }

    public void setIsOpenDetail(String isOpenDetail) {
        this.isOpenDetail = isOpenDetail;
    }
}
