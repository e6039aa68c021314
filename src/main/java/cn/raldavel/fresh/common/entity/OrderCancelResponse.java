/*
 * Reply to an order cancellation: a success flag, the order status string, a refund time limit as
 * a float and a refund description. When unset, success is false and the time limit is 0.
 */
package cn.raldavel.fresh.common.entity;

import java.io.Serializable;

/**
 * 取消订单回复实体类
 *
 */
public class OrderCancelResponse implements Serializable {
    private static final long serialVersionUID = 2090327252135172846L;
    private String orderStatus;//状态
    private float refundTimeLimited; //退款到账时间
    private boolean success;
    /**
     * Starts as an empty string rather than null, so readers need no null check unless a setter
     * later passes null.
     */
    private String refundDesc = "";

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public float getRefundTimeLimited() {
        return refundTimeLimited;
    }

    public void setRefundTimeLimited(float refundTimeLimited) {
        this.refundTimeLimited = refundTimeLimited;
    }

    public String getRefundDesc() {
        return refundDesc;
    }

    public void setRefundDesc(String refundDesc) {
        this.refundDesc = refundDesc;
    }


}
