/*
 * Gathers everything a shop detail view shows: contact and address data, the notice, opening
 * hours, delivery charges, the rating, three satisfaction counts and a list of comments. It is a
 * plain mutable bean; each getter returns what was stored and nothing is derived. Unlike Shop, it
 * carries no id, so whoever fills it must already know which shop it describes.
 */
package cn.raldavel.fresh.common.entity;

import java.math.BigDecimal;
import java.util.List;

/**
 * 店铺详情
 */
public class ShopDetail {

    private String name;   // 店铺名称
    private String address;   // 地址
    private String imgUrl;   // 图片地址
    private String contactPhone;   // 联系电话
    private String notice;   // 公告
    /**
     * As zero-padded HH:mm strings, the two times compare correctly as text, e.g. "09:00" before
     * "18:30"; without the padding, "9:00" would sort after "18:30".
     */
    private String openingStart;   // 营业开始时间 HH:mm
    private String openingEnd;   // 营业结束时间 HH:mm
    /**
     * BigDecimal charges stay exact; compare them with compareTo rather than equals, because
     * equals also checks scale.
     */
    private BigDecimal deliveryFee;   // 配送费
    private BigDecimal deliveryLimitFee;   // 起送金额
    private BigDecimal star;   // 星级
    /**
     * The three counts are primitive ints that default to 0. Any share is left to the caller; for
     * example, counts 8, 1 and 1 give 8 very satisfied out of 10.
     */
    private int verySatisfied;   // 非常满意数
    private int generalSatisfied;   // 一般数
    private int dissatisfied;   // 不满意数
    /**
     * The list reference is stored and returned as is, without a copy, and it is null until set.
     */
    private List<Comments> comments;   // 评论

    public ShopDetail() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getOpeningStart() {
        return openingStart;
    }

    public void setOpeningStart(String openingStart) {
        this.openingStart = openingStart;
    }

    public String getOpeningEnd() {
        return openingEnd;
    }

    public void setOpeningEnd(String openingEnd) {
        this.openingEnd = openingEnd;
    }

    public BigDecimal getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(BigDecimal deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public BigDecimal getDeliveryLimitFee() {
        return deliveryLimitFee;
    }

    public void setDeliveryLimitFee(BigDecimal deliveryLimitFee) {
        this.deliveryLimitFee = deliveryLimitFee;
    }

    public BigDecimal getStar() {
        return star;
    }

    public void setStar(BigDecimal star) {
        this.star = star;
    }

    public int getVerySatisfied() {
        return verySatisfied;
    }

    public void setVerySatisfied(int verySatisfied) {
        this.verySatisfied = verySatisfied;
    }

    public int getGeneralSatisfied() {
        return generalSatisfied;
    }

    public void setGeneralSatisfied(int generalSatisfied) {
        this.generalSatisfied = generalSatisfied;
    }

    public int getDissatisfied() {
        return dissatisfied;
    }

    public void setDissatisfied(int dissatisfied) {
        this.dissatisfied = dissatisfied;
    }

    public List<Comments> getComments() {
        return comments;
    }

    public void setComments(List<Comments> comments) {
        this.comments = comments;
    }
}
