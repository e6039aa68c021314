/*
 * Describes one comment as shown in a comment list: its text, time, author, liked products,
 * satisfaction and star rating. It implements Serializable so instances can pass through Java
 * serialization, and the Comments subclass reuses all of its fields.
 */
package cn.raldavel.fresh.common.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 评论信息
 */
public class CommentResponseDTO implements Serializable {

    /**
     * A fixed serialVersionUID keeps streams readable across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 4417298061213385911L;

    private String comment;   // 评论内容
    private Date commentDate;   // 评论时间
    private String commentUser;   // 评论人
    /**
     * This may be null if it was never set, so check it before iterating.
     */
    private List<String> products;   // 点赞的商品
    /**
     * Satisfaction is a String here, but PublishCommentRequest sends it as an int, so reading and
     * writing use different types.
     */
    private String satisfied;   // 满意度
    private int star;   // 星级

    public CommentResponseDTO() {
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(Date commentDate) {
        this.commentDate = commentDate;
    }

    public String getCommentUser() {
        return commentUser;
    }

    public void setCommentUser(String commentUser) {
        this.commentUser = commentUser;
    }

    public List<String> getProducts() {
        return products;
    }

    public void setProducts(List<String> products) {
        this.products = products;
    }

    public String getSatisfied() {
        return satisfied;
    }

    public void setSatisfied(String satisfied) {
        this.satisfied = satisfied;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }
}
