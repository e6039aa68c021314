/*
 * Drives PayResultActivity against the backend started by TestBackend and logged in as the test
 * user, checking its status, order number, amount and checkbox for an unpaid, a cancelled and a
 * paid order, and the local broadcasts it sends. open passes only an orderId extra and idles until
 * the status text is filled, since the order is loaded asynchronously. The test also fetches and
 * cancels orders directly through OrderService, waiting on each Answer, so the screen is compared
 * with the service's own answer. At the end the backend is restarted with the paid order's
 * paymentType removed, which needs a new login before the screen opens again.
 */
package cn.raldavel.fresh.user.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.raldavel.fresh.TestBackend;
import cn.raldavel.fresh.common.entity.Order;
import cn.raldavel.fresh.common.entity.OrderCancelResponse;
import cn.raldavel.fresh.common.service.Answer;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.order.OrderService;
import cn.raldavel.fresh.user.R;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = TestBackend.start();
        // Every order call in the test is made as this account, so the login must come before any
        // service call or screen.
        TestBackend.login(app, "13800000000", "123456");
    }

    @After
    public void stop() throws Exception {
        TestBackend.stop(server);
    }

    static String text(PayResultActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the screen as PayChooseActivity does and waits for the stand-in's order. */
    PayResultActivity open(long orderId) throws Exception {
        Intent intent = new Intent(app, PayResultActivity.class).putExtra("orderId", orderId);
        final PayResultActivity a = Robolectric.buildActivity(PayResultActivity.class, intent).setup().get();
        // The status text stays empty until the order arrives, so a non-empty status marks that
        // loading has finished; reading other views earlier would race with the request.
        TestBackend.idleUntil(() -> text(a, R.id.tvStatus).length() > 0);
        return a;
    }

    @Test
    public void showsWhetherTheStandInHoldsTheOrderPaidAndAsksAgainOnRefresh() throws Exception {
        final List<String> heard = new ArrayList<String>();
        BroadcastReceiver ear = new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { heard.add(i.getAction()); }
        };
        IntentFilter filter = new IntentFilter("pay_flow_status");
        filter.addAction("refresh_user_order_list");
        // Both actions go to one receiver so the order in which they arrive can be checked for the
        // paid case.
        LocalBroadcastManager.getInstance(app).registerReceiver(ear, filter);

        Answer<Order> held = new Answer<Order>() {};
        ServiceUtils.getService(app, OrderService.class).get(7, held); // the seed's online order that waits for payment
        final PayResultActivity unpaid = open(7);
        assertEquals("订单支付中", text(unpaid, R.id.tvPayResult));
        assertFalse(((CheckBox) unpaid.findViewById(R.id.cbPayResult)).isChecked());
        assertEquals("待支付", text(unpaid, R.id.tvStatus));
        // await blocks until the service has answered; the same result is then reused for the
        // amount.
        assertEquals(held.await().result.getOrderNo(), text(unpaid, R.id.tvOrderNo));
        // The amount is "￥" followed by the price's string form, so a payPrice of 12.50 shows as
        // "￥12.50".
        assertEquals("￥" + held.result.getPayPrice(), text(unpaid, R.id.tvMoney));
        Answer<OrderCancelResponse> cancel = new Answer<OrderCancelResponse>() {};
        // The order is cancelled on the server without the screen knowing, so only a refresh can
        // show the new status.
        ServiceUtils.getService(app, OrderService.class).cancelNew(7, cancel);
        cancel.await();
        unpaid.findViewById(R.id.btnRight).performClick(); // 刷新
        // The refresh asks for the order again; the wait ends once the status turns to 已取消.
        TestBackend.idleUntil(() -> "已取消".equals(text(unpaid, R.id.tvStatus)));
        // Local broadcasts are delivered on the main looper, so it is drained before checking that
        // none was sent.
        ShadowLooper.idleMainLooper();
        assertTrue(heard.isEmpty());

        PayResultActivity paid = open(6); // the seed's online order that has been paid
        assertEquals("订单支付完成", text(paid, R.id.tvPayResult));
        assertTrue(((CheckBox) paid.findViewById(R.id.cbPayResult)).isChecked());
        assertEquals("待发货", text(paid, R.id.tvStatus));
        ShadowLooper.idleMainLooper();
        // For the paid order pay_flow_status arrives first and refresh_user_order_list second.
        assertEquals(Arrays.asList("pay_flow_status", "refresh_user_order_list"), heard);

        // the same order as the server would send it without a payment type is not taken as paid
        server = TestBackend.restart(server, seed -> seed.getJSONArray("orders").getJSONObject(5).remove("paymentType"));
        // The login is repeated against the restarted server before the screen asks for the order.
        TestBackend.login(app, "13800000000", "123456");
        assertEquals("订单支付中", text(open(6), R.id.tvPayResult));
    }
}
