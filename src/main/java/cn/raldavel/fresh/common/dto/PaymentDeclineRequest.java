/*
 * Holds an application for stock-out compensation: the id of the affected order and the reason
 * text. Either the two-argument constructor sets them, or setters do after the empty one.
 */
package cn.raldavel.fresh.common.dto;

/**
 * 申请断货赔付实体
 *
 */
public class PaymentDeclineRequest {

    /**
     * A primitive long, so an order id that was never set reads as 0 rather than null.
     */
    private long orderId;//'断货对应订单ID'
    private String declineReason;//'断货原因'

    public PaymentDeclineRequest(long orderId, String declineReason) {
        this.orderId = orderId;
        this.declineReason = declineReason;
    }

    public PaymentDeclineRequest() {
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getDeclineReason() {
        return declineReason;
    }

    public void setDeclineReason(String declineReason) {
        this.declineReason = declineReason;
    }
}
