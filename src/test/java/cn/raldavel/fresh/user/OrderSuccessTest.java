/*
 * Robolectric test of the order-success screen. Before each test a local backend starts and an
 * account logs in, and after each test the backend stops. The open helper fetches an order through
 * OrderService, waits for its answer and builds the activity with that order as its "Order" extra.
 * The single test checks the summary against the fetched order, then exercises pay, buy-again and
 * my-orders on fresh screens, and the back button on a cash-on-delivery order.
 */
package cn.raldavel.fresh.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import cn.raldavel.fresh.TestBackend;
import cn.raldavel.fresh.common.entity.Order;
import cn.raldavel.fresh.common.service.Answer;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.order.OrderService;
import cn.raldavel.fresh.user.ping.PayChooseActivity;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OrderSuccessTest {

    /**
     * JUnit makes a new instance for each test, so each test gets this field anew; the login, the
     * service lookup and the broadcasts all use it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void start() throws Exception {
        // The backend is started before the login, so the login in the next step has a server to
        // reach.
        server = TestBackend.start();
        TestBackend.login(app, "13800000000", "123456");
    }

    @After
    public void stop() throws Exception {
        TestBackend.stop(server);
    }

    /** Opens the screen with the order as ConfirmOrderActivity hands it on (the stand-in's answer, under "Order"). */
    OrderSuccessActivity open(long orderId) throws Exception {
        // The empty anonymous subclass is handed to get() as its callback, and await() on it
        // yields the fetched order.
        Answer<Order> order = new Answer<Order>() {};
        ServiceUtils.getService(app, OrderService.class).get(orderId, order);
        // The key "Order" is the one the test reads back from the activity's intent to compare the
        // shown fields.
        Intent intent = new Intent(app, OrderSuccessActivity.class).putExtra("Order", order.await().result);
        // setup() runs the whole start-up, through resume and visible, so the views are filled
        // before any assertion.
        return Robolectric.buildActivity(OrderSuccessActivity.class, intent).setup().get();
    }

    @Test
    public void summarisesTheOrderAndLeadsToPayBuyAgainOrMyOrders() throws Exception {
        OrderSuccessActivity a = open(7); // an online order of the seed that waits for payment
        Order order = (Order) a.getIntent().getSerializableExtra("Order");
        assertEquals(order.getOrderNo(), BuyingTest.text(a, R.id.tv_order_id));
        // The count text is built from the number of items, so an order with 3 items must show
        // "共3件".
        assertEquals("共" + order.getItems().size() + "件", BuyingTest.text(a, R.id.tv_item_count));
        assertEquals("￥" + order.getPayPrice(), BuyingTest.text(a, R.id.tv_cost));
        assertEquals("送货上门", BuyingTest.text(a, R.id.tv_deliveryType));
        assertEquals("在线支付", BuyingTest.text(a, R.id.tvPayType));

        a.findViewById(R.id.btnPay).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayChooseActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen gets the same order under the lower-case key "order", not under the
        // screen's own "Order" key.
        assertEquals(7, ((Order) pay.getSerializableExtra("order")).getId());
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("pay_flow_status"));
        // LocalBroadcastManager delivers through the main looper, so the screen only hides the pay
        // button once the looper is idled.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, a.findViewById(R.id.btnPay).getVisibility());

        a.findViewById(R.id.btnBuyAgain).performClick();
        assertEquals(NearbyShopListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Buy-again finishes this screen, so the my-orders check below builds a second one.
        assertTrue(a.isFinishing());

        OrderSuccessActivity b = open(7);
        b.findViewById(R.id.btnCheckMyOrder).performClick();
        IntentForResult orders = shadowOf(b).getNextStartedActivityForResult();
        assertEquals(MyOrderActivity.class.getName(), orders.intent.getComponent().getClassName());
        assertEquals(700, orders.requestCode);
        // The screen starts my-orders for result with code 700 and sets 501 as its own result
        // code.
        assertEquals(501, shadowOf(b).getResultCode());

        OrderSuccessActivity c = open(2); // cash on delivery: nothing to pay; back just closes the page
        assertEquals(View.GONE, c.findViewById(R.id.btnPay).getVisibility());
        // Any starts from setup are dropped, so the null check below concerns only the back click.
        shadowOf(c).clearNextStartedActivities();
        c.findViewById(R.id.ivBack).performClick();
        assertTrue(c.isFinishing());
        assertNull(shadowOf(c).getNextStartedActivity());
    }
}
