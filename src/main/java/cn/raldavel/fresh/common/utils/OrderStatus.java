package cn.raldavel.fresh.common.utils;

/**
 * 订单状态。服务器返回的状态字符串即常量名，用 valueOf(String) 转换；getText() 为显示文字。
 */
public enum OrderStatus {
    /** 待支付 */
    AWAIT_PAY("待支付"),
    /** 待发货 */
    AWAIT_SHIPPED("待发货"),
    /** 已发货 */
    SHIPPED("已发货"),
    /** 已评论 */
    COMMENTED("已评论"),
    /** 已取消 */
    CANCELLED("已取消"),
    /** 拒收中 */
    DECLINEING("拒收中"),
    /** 拒收关闭 */
    DECLINECLOSE("拒收关闭");

    private String text;

    private OrderStatus(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
