/*
 * Follows orders from my orders into their after-sale screens, which are detail, comment, decline,
 * refund answer and refund form, against the backend server, logged in as the seed user before
 * each test. Rows come from MyOrderActivityTest's helpers, and startFromRow turns a row click into
 * the screen it started, so each screen gets the intent the list built. Tests check what each
 * screen shows, what it writes to the server (read back through fetch and OrderService) and that
 * my orders picks up the change. Teardown destroys the opened lists before the server stops.
 */
package cn.raldavel.fresh.user;

import static cn.raldavel.fresh.user.MyOrderActivityTest.fetch;
import static cn.raldavel.fresh.user.MyOrderActivityTest.openList;
import static cn.raldavel.fresh.user.MyOrderActivityTest.order;
import static cn.raldavel.fresh.user.MyOrderActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.raldavel.fresh.user.BuyingTest.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.raldavel.fresh.TestBackend;
import cn.raldavel.fresh.common.entity.Order;
import cn.raldavel.fresh.common.entity.OrderCancelResponse;
import cn.raldavel.fresh.common.entity.PaymentDecline;
import cn.raldavel.fresh.common.service.Answer;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.order.OrderService;
import server.BackendServer;

/** Order detail, comment, decline, refund answer and the refund form against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderAfterSaleTest {

    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = TestBackend.start();
        TestBackend.login(RuntimeEnvironment.getApplication(), "13800000000", "123456");
    }

    @After
    public void stop() throws Exception {
        MyOrderActivityTest.closeLists();
        TestBackend.stop(server);
    }

    /** Clicks a view of an order's row in my orders and starts the screen that click asks for. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T startFromRow(MyOrderActivity list, long orderId, int viewId) throws Exception {
        // The started class is read from the intent with Class.forName; the cast is unchecked, so
        // a wrong T surfaces only as a ClassCastException at the caller, and a click that started
        // nothing throws here.
        row(list, orderId).findViewById(viewId).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    @Test
    public void detailShowsLinesTotalsDeliveryPaymentRefundAndDeclineAndRefreshes() throws Exception {
        MyOrderActivity list = openList();
        // The loaded order supplies the expected prices and lets the refresh below be detected by
        // identity.
        Order shown = order(list, 3);
        MyOrderDetailActivity a = startFromRow(list, 3, R.id.ll_my_order_item_container);
        assertEquals("订单详情", text(a, R.id.tvTitle));
        assertEquals("拒收中", text(a, R.id.tv_my_order_detail_status));
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.ll_my_order_detaill_container)).getChildCount());
        assertEquals("共2件", text(a, R.id.tv_my_order_detail_count));
        // Totals are checked against the order's own values with a currency prefix, not against
        // fixed numbers.
        assertEquals("￥" + shown.getTotalPrice(), text(a, R.id.tv_my_order_cost));
        assertEquals("￥" + shown.getPayPrice(), text(a, R.id.tv_my_order_pay));
        assertEquals("送货上门", text(a, R.id.tv_SdeliveryType));
        assertEquals("在线支付", text(a, R.id.tvPayType));
        assertEquals("上海市黄浦区淮海中路200号1201室", text(a, R.id.tv_my_order_detail_address));
        // An order without a comment keeps the comment section hidden.
        assertEquals(View.GONE, a.findViewById(R.id.order_coment).getVisibility());
        // The refund state and the decline reason arrive after the screen opens, so the test waits
        // until both are visible.
        TestBackend.idleUntil(() -> a.findViewById(R.id.tvRefund).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.llDeclineReason).getVisibility() == View.VISIBLE);
        assertEquals("(退款请求创建成功)", text(a, R.id.tvRefund));
        assertEquals("西瓜送到时已经开裂，草莓也有压坏，申请拒收并退款。", text(a, R.id.tvDeclineReason));

        // The phone row starts a dial intent, not a call, with a tel: address.
        a.findViewById(R.id.LayPhone).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());

        a.findViewById(R.id.btnRef).performClick(); // fetched again; my orders gets the fresh copy
        // The list's copy of order 3 becomes a new object, and a toast confirms the fetch.
        TestBackend.idleUntil(() -> order(list, 3) != shown);
        assertEquals("成功获取到订单信息", ShadowToast.getTextOfLatestToast());

        // A commented order shows its section with the satisfaction level and the product names
        // joined by commas.
        MyOrderDetailActivity commented = startFromRow(list, 1, R.id.ll_my_order_item_container);
        assertEquals(View.VISIBLE, commented.findViewById(R.id.order_coment).getVisibility());
        assertEquals("非常满意", text(commented, R.id.tvAppraise));
        assertEquals("上海青,散养土鸡蛋", text(commented, R.id.tvProduts));
    }

    @Test
    public void commentPublishesStarsSatisfactionLikesAndTextAndRefreshesTheList() throws Exception {
        MyOrderActivity list = openList();
        WriteOrderCommentActivity a = startFromRow(list, 2, R.id.btnOrderManager);
        assertEquals("订单 " + order(list, 2).getOrderNo(), text(a, R.id.tvTitle));
        assertEquals("海鲜码头·淮海路店", text(a, R.id.tvShopName));
        TestBackend.idleUntil(() -> text(a, R.id.tvOrderAddress).equals("上海市黄浦区淮海中路138号"));

        // The stars react to a touch rather than a click; a single ACTION_DOWN on the third star
        // sets the score to 3.
        a.findViewById(R.id.tvStar3).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("3分", text(a, R.id.tvScore));
        a.findViewById(R.id.rbNormal).performClick();
        ListView products = (ListView) a.findViewById(R.id.listViewProducts);
        assertEquals(2, products.getAdapter().getCount());
        // Tapping praise on the first product's row marks only that product, which is why the
        // saved comment lists exactly one product.
        products.getAdapter().getView(0, null, products).findViewById(R.id.checkBoxPraise).performClick();
        ((EditText) a.findViewById(R.id.etComment)).setText("鱼很新鲜，送得也快。");
        a.findViewById(R.id.btnPublishComment).performClick();
        // Publishing finishes the screen; the stored comment is then read back from the server.
        TestBackend.idleUntil(a::isFinishing);
        assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());

        Order saved = fetch(2);
        assertEquals("COMMENTED", saved.getStatus());
        assertEquals(3, saved.getCommentsInfo().getStar());
        assertEquals("一般满意", saved.getCommentsInfo().getSatisfied());
        assertEquals("鱼很新鲜，送得也快。", saved.getCommentsInfo().getComment());
        assertEquals(1, saved.getCommentsInfo().getProducts().size());
        // My orders is updated as well, without being reopened.
        TestBackend.idleUntil(() -> "COMMENTED".equals(order(list, 2).getStatus()));
    }

    @Test
    public void declineNeedsTwentyCharactersAndAConfirmation() throws Exception {
        MyOrderActivity list = openList();
        OrderDeclineActivity a = startFromRow(list, 2, R.id.btnOrderReject);
        assertEquals("拒收说明", text(a, R.id.tvTitle));
        EditText reason = (EditText) a.findViewById(R.id.etDesc);
        // Remembered, so the test can show that a refusal opens no new dialog.
        Dialog before = ShadowAlertDialog.getLatestDialog();
        // The trailing spaces are not counted, so this falls one short of the 20-character
        // minimum.
        reason.setText("一二三四五六七八九十一二三四五六七八九   "); // 19 characters once trimmed
        a.findViewById(R.id.btnCommit).performClick();
        assertEquals("拒收原因不能为空且不少于20个字", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowAlertDialog.getLatestDialog());

        // Exactly 20 characters passes and brings up a confirmation dialog.
        String text = "一二三四五六七八九十一二三四五六七八九十";
        reason.setText(text);
        a.findViewById(R.id.btnCommit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("你确定提交拒收申请吗？"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.idleUntil(a::isFinishing);
        assertEquals("成功创建拒收申请", ShadowToast.getTextOfLatestToast());

        // The server now holds the order as declining with the exact reason text.
        assertEquals("DECLINEING", fetch(2).getStatus());
        Answer<PaymentDecline> decline = new Answer<PaymentDecline>() {};
        ServiceUtils.getService(a, OrderService.class).getDecline(2, decline);
        assertEquals(text, decline.await().result.getDeclineReason());
        TestBackend.idleUntil(() -> "DECLINEING".equals(order(list, 2).getStatus()));
    }

    @Test
    public void refundAnswerShowsSuccessOrFailureAndLeadsBackToMyOrders() throws Exception {
        Answer<OrderCancelResponse> cancelled = new Answer<OrderCancelResponse>() {};
        // Cancels order 6 directly through the service to obtain a real cancel response, passed
        // under the same extra key the list uses.
        ServiceUtils.getService(RuntimeEnvironment.getApplication(), OrderService.class).cancelNew(6, cancelled);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReimburseSucceedActivity.class);
        intent.putExtra("orderCancelResponse", cancelled.await().result);
        ReimburseSucceedActivity ok = Robolectric.buildActivity(ReimburseSucceedActivity.class, intent).setup().get();
        assertEquals("退款成功", text(ok, R.id.tvTitle));
        assertEquals("亲,退款成功", text(ok, R.id.tvSuccess));
        assertEquals(cancelled.result.getRefundDesc(), text(ok, R.id.tvDesc));
        // The go-to-orders button starts my orders and finishes this screen.
        ok.findViewById(R.id.btnGo_order).performClick();
        assertEquals(MyOrderActivity.class.getName(), shadowOf(ok).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ok.isFinishing());

        // putExtra replaces the earlier response; a default-constructed one counts as failure, so
        // the texts change and the OK icon gets a colour filter.
        intent.putExtra("orderCancelResponse", new OrderCancelResponse());
        ReimburseSucceedActivity failed = Robolectric.buildActivity(ReimburseSucceedActivity.class, intent).setup().get();
        assertEquals("退款失败", text(failed, R.id.tvTitle));
        assertEquals("亲,退款失败", text(failed, R.id.tvSuccess));
        assertNotNull(((ImageView) failed.findViewById(R.id.ivOk)).getColorFilter());
        // The back icon also leads to my orders.
        failed.findViewById(R.id.ivBack).performClick();
        assertEquals(MyOrderActivity.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refundFormOpensWithItsFields() throws Exception {
        // Opened with no extras; every listed field must still be visible, and back finishes the
        // screen.
        OrderRefundActivity a = Robolectric.buildActivity(OrderRefundActivity.class).setup().get();
        assertEquals("申请退款", text(a, R.id.tvTitle));
        for (int id : new int[] {R.id.tvTotalPrice, R.id.tvReceive, R.id.tvReason, R.id.gvRefundPhotos, R.id.ivAddPhoto, R.id.etDesc, R.id.btnCommit}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        a.findViewById(R.id.ivBack).performClick();
        assertTrue(a.isFinishing());
    }
}
