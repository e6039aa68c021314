/*
 * Query for one page of orders: extends PageRequest with an order status filter and a begin time.
 * Both are plain properties with no checks, so any value left unset stays null.
 */
package cn.raldavel.fresh.common.service.order;

import cn.raldavel.fresh.common.service.common.PageRequest;
import cn.raldavel.fresh.common.utils.OrderStatus;

import java.util.Date;

/**
 * 订单列表请求
 */
public class OrderListRequest extends PageRequest {

    private OrderStatus orderStatus;   // 订单状态，null 为全部
    private Date beginTime;   // 开始时间

    public OrderListRequest() {
    }

    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(OrderStatus orderStatus) {
        this.orderStatus = orderStatus;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }
}
