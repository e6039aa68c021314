/*
 * Holds one success flag, which stays false when built with no arguments until setSuccess or the
 * one-argument constructor sets it; isSuccess reads it.
 */
package cn.raldavel.fresh.common.entity;

/**
 * 发表评论结果
 */
public class OrderCommentResponse {

    private boolean success;

    public OrderCommentResponse() {
    }

    public OrderCommentResponse(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
