/*
 * Carries a review for one order: a star rating, a satisfaction value, the comment text and the
 * ids of liked products. Nothing here checks ranges or null.
 */
package cn.raldavel.fresh.common.dto;

import java.util.List;

/**
 * 发表订单评论请求
 */
public class PublishCommentRequest {

    private long orderId;   // 订单id
    private int star;   // 星级
    /**
     * Satisfaction is sent as an int, whereas CommentResponseDTO reads it back as a String.
     */
    private int satisfied;   // 满意度
    private String comment;   // 评论内容
    /**
     * This uses boxed Long like OrderItem.productId, so ids of items marked praised can be added
     * directly; it stays null until set.
     */
    private List<Long> likedProducts;   // 点赞的商品id

    public PublishCommentRequest() {
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getSatisfied() {
        return satisfied;
    }

    public void setSatisfied(int satisfied) {
        this.satisfied = satisfied;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<Long> getLikedProducts() {
        return likedProducts;
    }

    public void setLikedProducts(List<Long> likedProducts) {
        this.likedProducts = likedProducts;
    }
}
