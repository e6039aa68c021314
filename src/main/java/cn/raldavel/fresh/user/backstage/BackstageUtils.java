/*
 * Asks PaymentService for the available payment channels. On success it stores the result in the
 * static ValueConst.paymentChannels, where other code reads it. The field is written only when
 * onSuccess runs, so readers may still see the old value, or none, before the response arrives.
 */
package cn.raldavel.fresh.user.backstage;

import android.content.Context;

import cn.raldavel.fresh.common.entity.pay.PaymentChannel;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.order.PaymentService;
import cn.raldavel.fresh.utils.ValueConst;

import com.lidroid.xutils.http.ResponseInfo;

import java.util.List;

public class BackstageUtils {
	
	public static void loadPaymentChannels(Context context){
		PaymentService paymentService = ServiceUtils.getService(context, PaymentService.class);
		paymentService.payChannels(new BussinessCallBack<List<PaymentChannel>>(){

			@Override
			public void onSuccess(ResponseInfo<List<PaymentChannel>> response) {
				ValueConst.paymentChannels = response.result;
			}

			// A business error is ignored, which leaves ValueConst.paymentChannels as it was.
			@Override
			public void onBussinessException(int errorCode, String errorMessage) {
				
			}
		});
	}

}
