/*
 * Exercises the my-orders list against the backend server, logged in before each test as the seed
 * user, whose orders carry ids 1 to 7. Static helpers open a list and wait for its first page,
 * find an order or its rendered row by id, fetch an order straight from OrderService and confirm
 * the latest dialog; OrderAfterSaleTest reuses them. Every list opened through openList is kept in
 * LISTS, and stop destroys them before the server stops. Service calls pass an Answer and read the
 * result or message through its await.
 */
package cn.raldavel.fresh.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.raldavel.fresh.TestBackend;
import cn.raldavel.fresh.common.entity.Order;
import cn.raldavel.fresh.common.entity.OrderCancelResponse;
import cn.raldavel.fresh.common.entity.SimpleOrderItem;
import cn.raldavel.fresh.common.service.Answer;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.order.OrderCreateRequest;
import cn.raldavel.fresh.common.service.order.OrderService;
import cn.raldavel.fresh.common.service.order.PaymentService;
import cn.raldavel.fresh.user.ping.PayChooseActivity;
import server.BackendServer;

/** My orders (MyOrderActivity) against the backend stand-in; the seed user has one order in each status. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = TestBackend.start();
        // Logs in through the backend only, with no screen involved, so the list's requests are
        // made for this user.
        TestBackend.login(RuntimeEnvironment.getApplication(), "13800000000", "123456");
    }

    @After
    public void stop() throws Exception {
        // Lists are destroyed before the server stops, so none is left holding receivers.
        closeLists();
        TestBackend.stop(server);
    }

    /**
     * Static, so lists opened through the helpers from another test class are registered here too
     * and cleared by closeLists in that class's teardown.
     */
    private static final List<ActivityController<MyOrderActivity>> LISTS = new ArrayList<ActivityController<MyOrderActivity>>();

    /** Destroys the lists a test opened, so that their receivers (on the process-wide LocalBroadcastManager) go too. */
    static void closeLists() {
        for (ActivityController<MyOrderActivity> c : LISTS) c.destroy();
        LISTS.clear();
    }

    /** Opens my orders as UserInfoActivity does and waits for the first page. */
    static MyOrderActivity openList() throws Exception {
        ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class));
        LISTS.add(c);
        MyOrderActivity a = c.setup().get();
        // Returns only once the adapter holds an order, so a list that stays empty never satisfies
        // this wait.
        TestBackend.idleUntil(() -> adapter(a).getCount() > 0);
        return a;
    }

    static ListAdapter adapter(MyOrderActivity a) {
        return ((ListView) a.findViewById(R.id.lv_my_order)).getAdapter();
    }

    /**
     * Linear search over the loaded orders; null when none has that id, which tests use to detect
     * a deletion.
     */
    static Order order(MyOrderActivity a, long id) {
        for (int i = 0; i < adapter(a).getCount(); i++) {
            Order o = (Order) adapter(a).getItem(i);
            if (o.getId() == id) return o;
        }
        return null;
    }

    /** The row the list shows for an order. */
    static View row(MyOrderActivity a, long id) {
        ListAdapter ad = adapter(a);
        for (int i = 0; i < ad.getCount(); i++) {
            if (((Order) ad.getItem(i)).getId() == id) return ad.getView(i, null, (ViewGroup) a.findViewById(R.id.lv_my_order));
        }
        throw new AssertionError("no row for order " + id);
    }

    static List<String> statuses(MyOrderActivity a) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter(a).getCount(); i++) out.add(((Order) adapter(a).getItem(i)).getStatus());
        return out;
    }

    /**
     * Goes to OrderService directly, bypassing every screen, so the result is what the server
     * holds. The empty braces make an anonymous subclass, which records Order as its type argument
     * at run time.
     */
    static Order fetch(long id) throws Exception {
        Answer<Order> got = new Answer<Order>() {};
        ServiceUtils.getService(RuntimeEnvironment.getApplication(), OrderService.class).get(id, got);
        return got.await().result;
    }

    static void confirm() {
        // Throws if no alert has been shown yet.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsOrdersAndOpensDetailPaymentCommentAndDecline() throws Exception {
        MyOrderActivity a = openList();
        assertEquals("我的订单", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(7, adapter(a).getCount());
        assertEquals(7, ((Order) adapter(a).getItem(0)).getId()); // newest first
        View r = row(a, 7);
        assertEquals("果然鲜·南京东路店", ((TextView) r.findViewById(R.id.tv_my_order_shop)).getText().toString());
        assertEquals("待支付", ((TextView) r.findViewById(R.id.tv_my_order_status)).getText().toString());
        assertEquals("共2件", ((TextView) r.findViewById(R.id.tv_my_order_count)).getText().toString());

        // Tapping the row body starts the detail screen with the order under extra "Order".
        r.findViewById(R.id.ll_my_order_item_container).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(MyOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(7, ((Order) detail.getSerializableExtra("Order")).getId());

        // For an unpaid order the manage button starts payment, and the order travels under
        // "order" in lower case, unlike the detail screen's key.
        r.findViewById(R.id.btnOrderManager).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayChooseActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(7, ((Order) pay.getSerializableExtra("order")).getId());

        // For a shipped order the same manage button leads to the comment screen instead, and the
        // reject button to the decline screen.
        View shipped = row(a, 2);
        shipped.findViewById(R.id.btnOrderManager).performClick();
        Intent comment = shadowOf(a).getNextStartedActivity();
        assertEquals(WriteOrderCommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(2, ((Order) comment.getSerializableExtra("Order")).getId());
        shipped.findViewById(R.id.btnOrderReject).performClick();
        Intent decline = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDeclineActivity.class.getName(), decline.getComponent().getClassName());
        assertEquals(2, ((Order) decline.getSerializableExtra("order")).getId());

        // reforderlist puts the fetched copy in place of the row's order
        Order fresh = fetch(7);
        Intent ref = new Intent("reforderlist");
        ref.putExtra("Order", fresh);
        // LocalBroadcastManager delivers within the process, so the list can keep the very object
        // put in the extra, which assertSame checks.
        LocalBroadcastManager.getInstance(a).sendBroadcast(ref);
        // Delivery is posted to the main looper, which must be idled before the list changes.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(fresh, order(a, 7));
        // refresh_user_order_list reloads the list from the stand-in
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("refresh_user_order_list"));
        // A reload builds new order objects, so order 7 becomes a different instance while the
        // count stays 7.
        TestBackend.idleUntil(() -> order(a, 7) != null && order(a, 7) != fresh);
        assertEquals(7, adapter(a).getCount());
    }

    @Test
    public void eachStatusOffersItsOwnActions() throws Exception {
        MyOrderActivity a = openList();
        // order id, its status, the buttons its row shows
        Object[][] expected = {
                {7L, "AWAIT_PAY", "取消", "去支付"}, {6L, "AWAIT_SHIPPED", "取消"}, {2L, "SHIPPED", "拒收", "去评论"},
                {1L, "COMMENTED"}, {5L, "CANCELLED", "删除"}, {3L, "DECLINEING"}, {4L, "DECLINECLOSE"}};
        for (Object[] e : expected) {
            View r = row(a, (Long) e[0]);
            assertEquals(e[1], order(a, (Long) e[0]).getStatus());
            List<String> shown = new ArrayList<String>();
            // This order of ids fixes the order of labels: cancel, delete, reject, then manage, so
            // order 7 yields cancel followed by pay.
            for (int id : new int[] {R.id.btn_my_order_cancle, R.id.btn_my_order_delete, R.id.btnOrderReject, R.id.btnOrderManager}) {
                Button b = (Button) r.findViewById(id);
                if (b.getVisibility() == View.VISIBLE) shown.add(b.getText().toString());
            }
            assertEquals("order " + e[0], Arrays.asList(e).subList(2, e.length), shown);
        }
    }

    @Test
    public void filtersByStatusAndTodayAndPagesByTen() throws Exception {
        OrderService orders = ServiceUtils.getService(RuntimeEnvironment.getApplication(), OrderService.class);
        // Creates eight orders placed today, each awaiting payment, so the user has 15 orders in
        // total.
        for (int i = 0; i < 8; i++) { // eight orders placed today, awaiting payment
            SimpleOrderItem item = new SimpleOrderItem();
            item.setProductId(402);
            item.setQuantity("1");
            OrderCreateRequest req = new OrderCreateRequest();
            req.setProducts(Arrays.asList(item));
            req.setDeliveryType("ONESELF");
            req.setPayType("ONLINE");
            Answer<Order> made = new Answer<Order>() {};
            orders.create(req, made);
            assertEquals("AWAIT_PAY", made.await().result.getStatus());
        }
        MyOrderActivity a = openList();
        // The first page holds 10 of the 15; a footer refresh appends the remaining 5, making 15.
        assertEquals(10, adapter(a).getCount());
        a.onFooterRefresh(null);
        TestBackend.idleUntil(() -> adapter(a).getCount() == 15);

        // Each filter lists its radio button, the expected count and the status every row must
        // have. Today gives only the 8 new orders, awaiting payment gives 9 (those 8 plus order
        // 7), and all returns to a first page of 10 with no status check.
        Object[][] filters = {{R.id.rbToday, 8, "AWAIT_PAY"}, {R.id.rbAwaitPay, 9, "AWAIT_PAY"},
                {R.id.rbAwaitShopped, 1, "AWAIT_SHIPPED"}, {R.id.rbShopped, 1, "SHIPPED"}, {R.id.rbDeclining, 1, "DECLINEING"},
                {R.id.rbDeclineClose, 1, "DECLINECLOSE"}, {R.id.rbCommented, 1, "COMMENTED"}, {R.id.rbCancelled, 1, "CANCELLED"},
                {R.id.rbAll, 10, null}};
        for (Object[] f : filters) {
            a.findViewById((Integer) f[0]).performClick();
            TestBackend.idleUntil(() -> adapter(a).getCount() == (Integer) f[1]);
            // nCopies builds the expected list, e.g. eight times "AWAIT_PAY".
            if (f[2] != null) assertEquals(Collections.nCopies((Integer) f[1], f[2]), statuses(a));
        }
    }

    @Test
    public void cancelOfUnpaidReloadsCancelOfPaidShowsRefundAndCancelledOrdersDelete() throws Exception {
        MyOrderActivity a = openList();
        // The loaded object is kept, so the reload can be detected by identity.
        Order unpaid = order(a, 7);
        row(a, 7).findViewById(R.id.btn_my_order_cancle).performClick();
        assertEquals("你确定取消此订单吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        // Cancelling an unpaid order reloads the list in place: no screen is started and the
        // refund status stays "NotYet".
        TestBackend.idleUntil(() -> order(a, 7) != null && order(a, 7) != unpaid);
        assertEquals("CANCELLED", order(a, 7).getStatus());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("NotYet", refundStatus(7));

        // Order 6 awaits shipment, so cancelling it finishes the list and opens the refund answer
        // screen with the cancel response, and its refund becomes "UNDERWAY".
        row(a, 6).findViewById(R.id.btn_my_order_cancle).performClick();
        confirm();
        TestBackend.idleUntil(a::isFinishing);
        Intent refund = shadowOf(a).getNextStartedActivity();
        assertEquals(ReimburseSucceedActivity.class.getName(), refund.getComponent().getClassName());
        OrderCancelResponse answer = (OrderCancelResponse) refund.getSerializableExtra("orderCancelResponse");
        assertTrue(answer.isSuccess());
        assertTrue(answer.getRefundDesc(), answer.getRefundDesc().contains("退款￥30.20"));
        assertEquals("CANCELLED", fetch(6).getStatus());
        assertEquals("UNDERWAY", refundStatus(6));

        // The first list has finished, so a new one is opened; deleting cancelled order 5 needs no
        // confirmation, leaves 6 orders and shows a success alert.
        MyOrderActivity b = openList();
        row(b, 5).findViewById(R.id.btn_my_order_delete).performClick();
        TestBackend.idleUntil(() -> order(b, 5) == null && adapter(b).getCount() == 6);
        assertEquals("删除成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Answer<Order> gone = new Answer<Order>() {};
        ServiceUtils.getService(b, OrderService.class).get(5, gone);
        // Afterwards the server answers a lookup of order 5 with a message and no order.
        assertEquals("订单不存在：5", gone.await().message);
    }

    /**
     * Reads the refund status of an order from PaymentService, again bypassing the screens.
     */
    static String refundStatus(long id) throws Exception {
        Answer<String> s = new Answer<String>() {};
        ServiceUtils.getService(RuntimeEnvironment.getApplication(), PaymentService.class).refundStatus(id, s);
        return s.await().result;
    }
}
