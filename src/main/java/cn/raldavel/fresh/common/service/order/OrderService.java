/*
 * Declares order calls: creation, lookup, listing, two kinds of cancellation and deletion.
 * Alongside them are payment-decline creation, lookup and audit, and a promotion query built from
 * a shopping-cart item. Every method returns void and hands its result to the trailing
 * BussinessCallBack. Where a path contains a brace placeholder, the parameter annotated with
 * @PathVariable carries the same name.
 */
package cn.raldavel.fresh.common.service.order;

import cn.raldavel.fresh.common.dto.PaymentDeclineAuditRequest;
import cn.raldavel.fresh.common.dto.PaymentDeclineRequest;
import cn.raldavel.fresh.common.entity.Order;
import cn.raldavel.fresh.common.entity.OrderCancelResponse;
import cn.raldavel.fresh.common.entity.PaymentDecline;
import cn.raldavel.fresh.common.entity.Promotion;
import cn.raldavel.fresh.common.entity.RequestShopCartItem;
import cn.raldavel.fresh.common.entity.UserPromotion;
import cn.raldavel.fresh.common.service.Api;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.PathVariable;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public interface OrderService {
    @Api("/order/create")
    void create(OrderCreateRequest orderCreateRequest, BussinessCallBack<Order> callBack);

    @Api(value = "/order/get/{id}", method = HttpRequest.HttpMethod.GET)
    void get(@PathVariable("id") long id, BussinessCallBack<Order> callBack);

    @Api("/order/list")
    void list(OrderListRequest req, BussinessCallBack<List<Order>> callBack);

    /**
     * There are two cancel calls. This one sends DELETE to /order/{id} and yields a String, while
     * cancelNew uses /order/cancel/{id} and yields an OrderCancelResponse. deleteOrder is a third
     * DELETE call that reports only a Boolean.
     */
    @Api(value = "/order/{id}", method = HttpRequest.HttpMethod.DELETE)
    void cancel(@PathVariable("id") long id, BussinessCallBack<String> callBack);

    @Api(value = "/order/cancel/{id}", method = HttpRequest.HttpMethod.DELETE)
    void cancelNew(@PathVariable("id")long id, BussinessCallBack<OrderCancelResponse> callback);

    @Api(value="/order/deleteOrder/{id}",method = HttpRequest.HttpMethod.DELETE)
    void deleteOrder(@PathVariable("id")long id,BussinessCallBack<Boolean> callback);

    /**
     * The decline calls sit under /payment although they are declared here. createDecline and
     * auditDecline post request bodies and report a Boolean, and getDecline reads a PaymentDecline
     * by order id.
     */
    @Api(value="/payment/createPaymentDecline", method=HttpRequest.HttpMethod.POST)
    void createDecline(PaymentDeclineRequest paymentDeclineRequest, BussinessCallBack<Boolean> callback);

    @Api(value = "/payment/getPaymentDeclineByOrderId/{orderid}", method= HttpRequest.HttpMethod.GET)
    void getDecline(@PathVariable("orderid") long orderid,BussinessCallBack<PaymentDecline> callback);

    @Api(value = "/payment/auditPaymentDecline",method= HttpRequest.HttpMethod.POST)
    void auditDecline(PaymentDeclineAuditRequest paymentDeclineAuditRequest,BussinessCallBack<Boolean> callback);

    /**
     * Posts the cart item to /promo/new and receives a UserPromotion.
     */
    @Api(value = "/promo/new", method = HttpRequest.HttpMethod.POST)
    void getPromotion(RequestShopCartItem request,BussinessCallBack<UserPromotion> callBack);
}
