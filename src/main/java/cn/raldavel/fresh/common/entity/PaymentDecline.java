/*
 * Carries the reason for a refund request as a single string.
 */
package cn.raldavel.fresh.common.entity;

/**
 * 退款申请
 */
public class PaymentDecline {

    private String declineReason;   // 退款原因

    public PaymentDecline() {
    }

    public String getDeclineReason() {
        return declineReason;
    }

    public void setDeclineReason(String declineReason) {
        this.declineReason = declineReason;
    }
}
