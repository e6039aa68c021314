/*
 * Holds one audit decision on a stock-out record: the record id and the status string. Either the
 * two-argument constructor fills them, or setters do after the no-argument one.
 */
package cn.raldavel.fresh.common.dto;

/**
 * 申请断货赔付实体
 *
 */
public class PaymentDeclineAuditRequest {

    /**
     * A primitive long, so an id that was never set reads as 0 rather than null.
     */
    private long declineId;      //'断货记录id'
    private String declineStatus;//'审核状态通过或者拒绝',

    public PaymentDeclineAuditRequest(long declineId, String declineStatus) {
        this.declineId = declineId;
        this.declineStatus = declineStatus;
    }

    public PaymentDeclineAuditRequest() {
    }

    public long getDeclineId() {
        return declineId;
    }

    public void setDeclineId(long declineId) {
        this.declineId = declineId;
    }

    public String getDeclineStatus() {
        return declineStatus;
    }

    public void setDeclineStatus(String declineStatus) {
        this.declineStatus = declineStatus;
    }
}
