/*
 * Declares payment calls: listing the payment channels, requesting a charge for a PaymentRequest,
 * and reading a refund status by order id. Each result comes back through the trailing
 * BussinessCallBack.
 */
package cn.raldavel.fresh.common.service.order;

import cn.raldavel.fresh.common.entity.pay.PaymentChannel;
import cn.raldavel.fresh.common.entity.pay.PaymentRequest;
import cn.raldavel.fresh.common.service.Api;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.PathVariable;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public interface PaymentService {

    @Api(value="/payment/channels",method = HttpRequest.HttpMethod.GET)
    void payChannels(BussinessCallBack<List<PaymentChannel>> callback);

    /**
     * The charge result is delivered as a String, not as a typed entity.
     */
    @Api(value = "/payment/getcharge",method = HttpRequest.HttpMethod.POST)
    void charge(PaymentRequest request,BussinessCallBack<String> callBack);

    @Api(value = "/payment/getRefundStatus/{orderid}", method = HttpRequest.HttpMethod.GET)
    void refundStatus(@PathVariable("orderid") long orderId, BussinessCallBack<String> callback);
}
