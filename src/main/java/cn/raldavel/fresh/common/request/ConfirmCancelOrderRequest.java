/*
 * Request body for confirming that an order is cancelled: it carries the order ID and the
 * confirmation type, and can be built empty and filled through setters, or built in one call.
 */
package cn.raldavel.fresh.common.request;

/**
 * 确认取消订单请求
 */
public class ConfirmCancelOrderRequest {
    private String confirmtype; //确认方式
    private long orderid; //订单ID

    public String getConfirmtype() {
        return confirmtype;
    }

    public void setConfirmtype(String confirmtype) {
        this.confirmtype = confirmtype;
    }

    public long getOrderid() {
        return orderid;
    }

    public void setOrderid(long orderid) {
        this.orderid = orderid;
    }

    public ConfirmCancelOrderRequest(){

    }

    public ConfirmCancelOrderRequest(String confirmtype, long orderid){
        this.confirmtype = confirmtype;
        this.orderid = orderid;
    }
}
