/*
 * Asks for payment credentials for one order through a chosen channel, passing the client IP. It
 * has an empty constructor for bean-style filling and a three-argument one.
 */
package cn.raldavel.fresh.common.entity.pay;

/**
 * 获取支付凭据请求
 */
public class PaymentRequest {

    /**
     * A primitive long, so it reads 0 when unset.
     */
    private long orderId;   // 订单id
    private String channel;   // 支付渠道代码
    private String clientIp;   // 客户端ip

    public PaymentRequest() {
    }

    /**
     * channel and clientIp are both Strings, so swapping them compiles without error; keep the
     * order orderId, channel, clientIp.
     */
    public PaymentRequest(long orderId, String channel, String clientIp) {
        this.orderId = orderId;
        this.channel = channel;
        this.clientIp = clientIp;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }
}
