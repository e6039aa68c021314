/*
 * Tests PayChooseActivity: it lists pay channels, lets the user pick one, and on 立即支付 starts an
 * activity for result with a charge in JSON whose channel, order number and amount in cents are
 * checked. Result codes are then fed back by hand to see which ones show a dialog and which one
 * opens PayResultActivity. start logs in and loads order 7 through OrderService; open passes that
 * order as the "order" extra and waits for the channel list to fill. pay clicks the button, waits
 * for the request to start and clears the queue, so a later pay sees only its own request. The
 * pingplusplus PaymentActivity is built with the charge intent, and its result is handed back with
 * receiveResult.
 */
package cn.raldavel.fresh.user.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pingplusplus.android.PaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.raldavel.fresh.TestBackend;
import cn.raldavel.fresh.common.entity.Order;
import cn.raldavel.fresh.common.service.Answer;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.order.OrderService;
import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.user.pay.PayResultActivity;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PayChooseTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private Order order;

    @Before
    public void start() throws Exception {
        server = TestBackend.start();
        TestBackend.login(app, "13800000000", "123456");
        Answer<Order> got = new Answer<Order>() {};
        ServiceUtils.getService(app, OrderService.class).get(7, got); // the seed's online order that waits for payment
        // Kept in a field so the extra passed by open and the number and price checked in the
        // charge come from the same answer.
        order = got.await().result;
    }

    @After
    public void stop() throws Exception {
        TestBackend.stop(server);
    }

    /** Opens the screen as OrderSuccessActivity does and waits for the stand-in's channels. */
    PayChooseActivity open() throws Exception {
        Intent intent = new Intent(app, PayChooseActivity.class).putExtra("order", order);
        final PayChooseActivity a = Robolectric.buildActivity(PayChooseActivity.class, intent).setup().get();
        final ListView channels = (ListView) a.findViewById(R.id.lvOtherChannels);
        // The adapter has no rows until the channels arrive, so a count above zero marks that
        // loading is done.
        TestBackend.idleUntil(() -> channels.getAdapter().getCount() > 0);
        return a;
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row each time, so the row shows the
        // adapter's current state rather than a recycled view.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps 立即支付 and returns the request it makes to the payment SDK. */
    static IntentForResult pay(final PayChooseActivity a) throws InterruptedException {
        a.findViewById(R.id.btnToPay).performClick();
        // The charge is requested asynchronously, so the test idles until a started-for-result
        // intent appears.
        TestBackend.idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        IntentForResult charge = shadowOf(a).getNextStartedActivityForResult();
        // Without clearing, a later pay would find this request at once instead of waiting for its
        // own.
        shadowOf(a).clearNextStartedActivities();
        return charge;
    }

    @Test
    public void chargesTheChosenChannelThroughThePaymentStandInWhichAnswersUnpaid() throws Exception {
        PayChooseActivity a = open();
        ListView channels = (ListView) a.findViewById(R.id.lvOtherChannels);
        assertEquals(5, channels.getAdapter().getCount()); // 4 channels and the 其他支付方式 row
        assertEquals(View.VISIBLE, row(channels, 0).findViewById(R.id.cbPay).getVisibility());
        // Tapping the last row only shows a toast; row 0 keeps its visible checkbox, so the chosen
        // channel does not change.
        channels.performItemClick(row(channels, 4), 4, 4);
        assertEquals("百度钱包未开通", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row(channels, 0).findViewById(R.id.cbPay).getVisibility());
        // Choosing row 2 is what makes the charge name the "wx" channel.
        channels.performItemClick(row(channels, 2), 2, 2);
        assertEquals(View.VISIBLE, row(channels, 2).findViewById(R.id.cbPay).getVisibility());

        IntentForResult charge = pay(a);
        assertEquals(app.getPackageName() + ".wxapi.WXPayEntryActivity", charge.intent.getComponent().getClassName());
        JSONObject json = JSON.parseObject(charge.intent.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
        assertEquals("wx", json.getString("channel"));
        assertEquals(order.getOrderNo(), json.getString("order_no"));
        // The amount is in cents: a payPrice of 12.50 moves two places right to 1250.
        assertEquals(order.getPayPrice().movePointRight(2).intValue(), json.getIntValue("amount"));

        Activity sdk = Robolectric.buildActivity(PaymentActivity.class, charge.intent).setup().get();
        // The payment activity finishes at once; its result code and intent are passed back to the
        // screen as if it had returned.
        assertTrue(sdk.isFinishing());
        shadowOf(a).receiveResult(charge.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        // That answer counts as cancelled: a 支付取消 dialog, no new screen, and the screen stays
        // open.
        assertEquals("支付取消", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        // A second tap starts the same payment component again, so the user can pay after a
        // cancel.
        assertEquals(charge.intent.getComponent(), pay(a).intent.getComponent()); // the user may try again
    }

    @Test
    public void onlyAPaidAnswerOpensThePaymentResult() throws Exception {
        PayChooseActivity a = open();
        IntentForResult charge = pay(a);
        // A cancel with no data is shown as 支付失败, unlike the payment activity's own answer, which
        // gives 支付取消.
        shadowOf(a).receiveResult(charge.intent, Activity.RESULT_CANCELED, null);
        assertEquals("支付失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(a).getNextStartedActivity());

        charge = pay(a);
        // the payment stand-in never answers paid; this test answers for it
        shadowOf(a).receiveResult(charge.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        // Only RESULT_OK with pay_result "success" opens PayResultActivity for order 7 and closes
        // this screen.
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(7, result.getLongExtra("orderId", 0));
        assertTrue(a.isFinishing());
        a.findViewById(R.id.btnToPay).performClick();
        // After a paid answer a further tap only shows 此订单已支付, so the order is not charged twice.
        assertEquals("此订单已支付", ShadowToast.getTextOfLatestToast());
    }
}
