/*
 * Drives the order confirmation screen end to end against the test backend. open fills the local
 * cart and shop 1's fee row and starts the screen, and payable waits for the amount that the
 * backend's promotion answer settles on. press and submit act on the cart rows and the delivery
 * slot popup, and created checks what follows a placed order and reads that order back from the
 * backend. Before each test, start logs in the seed user and shifts the default time zone so the
 * device clock reads 10:00, which the slot assertions depend on; stop puts back both the zone and
 * the server.
 */
package cn.raldavel.fresh.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.raldavel.fresh.user.BuyingTest.text;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import cn.raldavel.fresh.TestBackend;
import cn.raldavel.fresh.user.adapter.TimeBucketsAdapter;
import cn.raldavel.fresh.user.entity.Bucket;
import cn.raldavel.fresh.common.ado.ShopFee;
import cn.raldavel.fresh.common.ado.ShoppingCartEntity;
import cn.raldavel.fresh.common.entity.Order;
import cn.raldavel.fresh.common.service.Answer;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.address.AddressService;
import cn.raldavel.fresh.common.service.order.OrderService;
import cn.raldavel.fresh.common.service.shop.ShopFeeService;
import cn.raldavel.fresh.common.shoppingcart.ShoppingCart;
import server.BackendServer;

/** 确认订单 against the backend stand-in; the cart of shop 1 (fee 5, free above 20) is filled as the shop's list fills it. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * The default zone from before start, put back in stop so that the shifted clock does not
     * carry over into other tests in the same JVM.
     */
    private TimeZone zone;
    /**
     * Id of the logged-in seed user; line stamps it on every cart entry, and created reads the
     * cart back under it.
     */
    private long user;

    @Before
    public void start() throws Exception {
        server = TestBackend.start();
        // the delivery slots follow the clock: put the device where it is 10:00 now, inside the shop's 07:00-21:00
        zone = TimeZone.getDefault();
        // Current minute of the day in UTC, since currentTimeMillis counts from midnight UTC and a
        // day has 1440 minutes.
        long minutes = System.currentTimeMillis() / 60000 % 1440;
        // Offset in minutes that moves that minute to 600 (10:00), folded into -720..719 so it is
        // a valid zone offset; the second modulo lifts a negative Java remainder. At 15:00 UTC
        // (900) it gives 600-900+720 = 420, then 420-720 = -300, which is UTC-5, where it is
        // 10:00; at 00:00 UTC it gives +600.
        long offset = ((600 - minutes + 720) % 1440 + 1440) % 1440 - 720;
        TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "ten"));
        user = TestBackend.login(app, "13800000000", "123456").getUserId();
    }

    @After
    public void stop() throws Exception {
        TimeZone.setDefault(zone);
        TestBackend.stop(server);
    }

    /** A cart line of shop 1 as CustomerListAdapter stores it (prices as the stand-in gives them). */
    ShoppingCartEntity line(long product, String price, String qty, String least) {
        // Shop 1 and this user must match what created checks, since GetShoppingCart(1, user)
        // reads the cart per shop and user.
        ShoppingCartEntity e = new ShoppingCartEntity();
        e.setShopid(1);
        e.setUserid(user);
        e.setProductid(product);
        e.setProductname("p" + product);
        e.setProductprice(price);
        e.setProductUnit("斤");
        e.setProductquantity(qty);
        e.setLeastWeight(least);
        // Step of each plus or minus press; together with the least weights it sets the quantities
        // the tests walk through, e.g. pork 1 to 1.5, then back to 1 and 0.5.
        e.setAddding("0.5");
        return e;
    }

    ShoppingCartEntity tomatoes(String qty) {
        return line(102, "4.80", qty, "1"); // 西红柿: least 1, step 0.5
    }

    ShoppingCartEntity pork() {
        return line(107, "16.80", "1", "0.5"); // 五花肉: least 0.5, step 0.5
    }

    /** Fills the cart and the shop's fee row as ShopProductListActivity does, and opens the screen with its intent (ProductDetailActivity's has no IsZiti). */
    ConfirmOrderActivity open(String isZiti, ShoppingCartEntity... lines) throws Exception {
        // The lines are stored before the screen is built, so its first read of the cart sees
        // them.
        new ShoppingCart(app).SaveShoppingCart(Arrays.asList(lines));
        ShopFee fee = new ShopFee();
        fee.setShopId(1);
        fee.setDeliveryFee("5.00");
        // Per the assertions below, home delivery adds the 5.00 fee and is offered only while the
        // subtotal is above 20.00.
        fee.setDeliveryLimitAmount("20.00");
        // These hours bracket the 10:00 clock set in start, so delivery slots are offered.
        fee.setOpenTime("07:00:00");
        fee.setCloseTime("21:00:00");
        new ShopFeeService(app).SaveShopFee(fee);
        Intent intent = new Intent(app, ConfirmOrderActivity.class).putExtra("shopId", 1L);
        if (isZiti != null) {
            intent.putExtra("IsZiti", isZiti);
        }
        // setup runs create, start and resume; the wait below polls a private field by reflection
        // until the slot adapter exists and submit is enabled.
        final ConfirmOrderActivity a = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
        // the delivery slots come with the shop's opening hours
        TestBackend.idleUntil(() -> a.findViewById(R.id.btn_order_submit).isEnabled()
                && ReflectionHelpers.getField(a, "timeBucketsAdapter") != null);
        return a;
    }

    /**
     * Waits until the stand-in's promotion answer has put this payable amount on the screen and no
     * other answer is on its way: some changes ask twice, and a late answer shows the cart as it was.
     */
    static void payable(ConfirmOrderActivity a, String amount) throws InterruptedException {
        TestBackend.idleUntil(() -> !TestBackend.appThreadsBusy() && amount.equals(text(a, R.id.tv_yingfuAmout)));
    }

    /** Presses plus or minus on a cart row. */
    static void press(ConfirmOrderActivity a, int row, int button) {
        ListView lv = (ListView) a.findViewById(R.id.lv_order);
        // Builds a fresh row view from the adapter instead of finding a laid-out child, so the row
        // does not need to be on screen; the click goes to whatever listener getView bound for
        // that position.
        lv.getAdapter().getView(row, null, lv).findViewById(button).performClick();
    }

    /** Submits and takes the first delivery slot of the time popup. */
    static void submit(ConfirmOrderActivity a) {
        a.findViewById(R.id.btn_order_submit).performClick();
        // The slot popup is taken as the application's latest popup window, so it has to be the
        // one this click just opened.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView slots = (ListView) pop.findViewById(R.id.lv_buckets);
        assertTrue(slots.getAdapter().getCount() > 0);
        // Row 0 is the earliest slot; at the 10:00 clock, the first test expects it to begin at
        // 10:30.
        slots.performItemClick(slots.getAdapter().getView(0, null, slots), 0, 0);
        pop.findViewById(R.id.btn_select_ok).performClick();
    }

    Order created(ConfirmOrderActivity a) throws Exception {
        TestBackend.idleUntil(a::isFinishing);
        IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(OrderSuccessActivity.class.getName(), next.intent.getComponent().getClassName());
        // The success screen is started with request code 500, the caller gets result 401, and
        // shop 1's local cart must then be empty.
        assertEquals(500, next.requestCode);
        assertEquals(401, shadowOf(a).getResultCode());
        assertEquals(0, new ShoppingCart(app).GetShoppingCart(1, user).size());
        Order order = (Order) next.intent.getSerializableExtra("Order");
        // Fetches the order again by id from the backend, so the returned Order is what was stored
        // rather than the copy in the intent; the pay prices of both must agree.
        Answer<Order> held = new Answer<Order>() {};
        ServiceUtils.getService(app, OrderService.class).get(order.getId(), held);
        assertEquals(order.getPayPrice(), held.await().result.getPayPrice());
        return held.result;
    }

    @Test
    public void confirmsTheCartWithAddressPromotionAndSlotAndPlacesTheOrder() throws Exception {
        ConfirmOrderActivity a = open("False", tomatoes("3"), pork());
        // 3 × 4.80 = 14.40 plus 16.80 gives the 31.20 subtotal; the 5.00 fee makes 36.20, and the
        // 3.00 online promotion for 30 and over brings it to 33.20.
        payable(a, "￥33.20");
        assertEquals("张三", text(a, R.id.tv_order_user));
        assertEquals(2, ((ListView) a.findViewById(R.id.lv_order)).getAdapter().getCount());
        assertEquals("￥31.20", text(a, R.id.tv_subtotal));
        assertEquals("￥5.00", text(a, R.id.tv_sendcost));
        assertEquals("￥36.20", text(a, R.id.tv_total));
        assertEquals("在线支付满30减3", text(a, R.id.textYouhui));
        assertEquals("￥-3.00", text(a, R.id.tv_youhuiAmout));

        // The promotion chooser holds one entry, and choosing it closes the popup; a second
        // opening is then dismissed directly.
        a.findViewById(R.id.textSelct).performClick();
        PopupWindow promotions = shadowOf(app).getLatestPopupWindow();
        ListView list = (ListView) promotions.getContentView().findViewById(R.id.lv_buckets);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(promotions.isShowing());
        a.findViewById(R.id.textSelct).performClick();
        shadowOf(app).getLatestPopupWindow().dismiss(); // closed by a touch outside

        ((EditText) a.findViewById(R.id.et_order_remark)).setText("放门口");
        submit(a);
        Order held = created(a);
        assertEquals("AWAIT_PAY", held.getStatus());
        assertEquals("ONLINE", held.getPaymentType());
        assertEquals("HOME_DELIVERY", held.getDeliveryType());
        assertEquals(new BigDecimal("33.20"), held.getPayPrice());
        assertEquals("放门口", held.getComments());
        assertEquals("张三", held.getAddress().getContactName());
        // Formatted in the shifted default zone, so the slot reads as local time: 10:30 is half an
        // hour after the 10:00 clock.
        assertEquals("10:30", new SimpleDateFormat("HH:mm").format(held.getDeliveryTimeBegin()));
    }

    @Test
    public void beforeOpeningTheSlotsStartAtTheOpeningTime() throws Exception {
        // Moves the clock to 10:40 (640 minutes) with the same folding as start; stop puts the
        // original zone back.
        long minutes = System.currentTimeMillis() / 60000 % 1440;
        long offset = ((640 - minutes + 720) % 1440 + 1440) % 1440 - 720; // 10:40 now
        TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "ten forty"));
        SimpleDateFormat hours = new SimpleDateFormat("HH:mm");
        // Opening at 11:00 is later than the clock, and the first slot starts at 11:30, half an
        // hour after opening rather than after now.
        TimeBucketsAdapter slots = new TimeBucketsAdapter(app, hours.parse("11:00"), hours.parse("21:00"));
        assertEquals("11:30", ((Bucket) slots.getItem(0)).getStartTime());
    }

    @Test
    public void totalsFeesAndPromotionFollowQuantitiesDeliveryAndPayment() throws Exception {
        ConfirmOrderActivity a = open("False", tomatoes("1"), pork());
        payable(a, "￥26.60"); // 21.60 + fee 5, below every promotion
        assertEquals(View.GONE, a.findViewById(R.id.tv_youhuiAmout).getVisibility());

        press(a, 1, R.id.btn_add); // 五花肉 1.5: 30.00 reaches 在线支付满30减3
        payable(a, "￥32.00");
        // The press is written through to the stored cart, not only to the screen.
        assertEquals("1.5", new ShoppingCart(a).CheckShoppingCartProduct(107));
        ListView lines = (ListView) a.findViewById(R.id.lv_order);
        // 1.5 × 16.80 = 25.20; the row total has a space after the currency sign, unlike the
        // summary fields.
        assertEquals("￥ 25.20", text(lines.getAdapter().getView(1, null, lines), R.id.tv_item_total));
        assertEquals("￥35.00", text(a, R.id.tv_total));

        a.findViewById(R.id.textCodNo).performClick(); // the promotion is for online payment only
        // 30.00 plus the 5.00 fee, now without the 3.00 off.
        payable(a, "￥35.00");
        assertEquals(View.GONE, a.findViewById(R.id.tv_youhuiAmout).getVisibility());
        a.findViewById(R.id.textNo).performClick(); // self pickup: no fee
        payable(a, "￥30.00");
        assertEquals(View.GONE, a.findViewById(R.id.tv_sendcost).getVisibility());

        press(a, 1, R.id.btn_sub);
        payable(a, "￥26.60"); // 五花肉 1: 21.60 is above 20, so home delivery comes back with its fee
        press(a, 1, R.id.btn_sub); // 五花肉 0.5: 13.20 is not above 20, home delivery is no longer offered
        payable(a, "￥13.20");
        assertEquals(View.GONE, a.findViewById(R.id.textYes).getVisibility());
        press(a, 0, R.id.btn_sub); // 西红柿 at its least weight leaves the cart
        // Pork at 0.5 × 16.80 = 8.40, with self pickup, so there is no fee.
        payable(a, "￥8.40");
        // An empty string from CheckShoppingCartProduct means that product is no longer stored in
        // the cart.
        assertEquals("", new ShoppingCart(a).CheckShoppingCartProduct(102));

        submit(a);
        Order held = created(a);
        // Cash on delivery with self pickup is stored as AWAIT_SHIPPED, unlike the AWAIT_PAY of
        // the online order.
        assertEquals("AWAIT_SHIPPED", held.getStatus());
        assertEquals("ONESELF", held.getDeliveryType());
        assertEquals(new BigDecimal("8.40"), held.getPayPrice());
    }

    @Test
    public void withoutAnAddressHomeDeliveryAsksForOneAndSelfPickupGoesAhead() throws Exception {
        // Deletes the seed user's addresses 1 and 2 through the backend so the screen finds none;
        // each delete must answer true.
        for (long id : new long[] { 1, 2 }) {
            Answer<Boolean> gone = new Answer<Boolean>() {};
            ServiceUtils.getService(app, AddressService.class).delete(id, gone);
            assertTrue(gone.await().result);
        }
        ConfirmOrderActivity a = open(null, tomatoes("3"), pork());
        TestBackend.idleUntil(() -> "未填写收货地址信息".equals(text(a, R.id.tv_order_adderss)));

        submit(a);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("亲 您的送货地址还未填写哦 现在就去填写", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(UserAddressActivity.class.getName(), add.intent.getComponent().getClassName());
        // Accepting the prompt starts the address screen for a result, with request code 601.
        assertEquals(601, add.requestCode);

        // After the switch to self pickup, 28.20 is the 31.20 subtotal less the 3.00 online
        // promotion, with no fee.
        a.findViewById(R.id.imageNO).performClick();
        payable(a, "￥28.20");
        submit(a);
        Order held = created(a);
        assertEquals("ONESELF", held.getDeliveryType());
        // The self-pickup order still carries an address object, whose address text is empty.
        assertEquals("", held.getAddress().getAddress());
    }

    @Test
    public void anEmptyCartHasNothingToOrder() throws Exception {
        final List<String> heard = new ArrayList<String>();
        // Records the action of each local broadcast with action refproduct that is sent while the
        // test runs.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { heard.add(i.getAction()); }
        }, new IntentFilter("refproduct"));
        // With IsZiti True, the single 4.80 line is payable without a fee.
        ConfirmOrderActivity a = open("True", tomatoes("1"));
        payable(a, "￥4.80");
        // Tomatoes at their least weight of 1 leave the cart on minus, which leaves no rows and
        // 0.00 totals.
        press(a, 0, R.id.btn_sub);
        assertEquals(0, ((ListView) a.findViewById(R.id.lv_order)).getAdapter().getCount());
        assertEquals("￥0.00", text(a, R.id.tv_subtotal));
        assertEquals("￥0.00", text(a, R.id.tv_yingfuAmout));

        // On an empty cart, submit shows a dialog instead of the slot popup; confirming it
        // finishes the screen, sends exactly one refproduct broadcast and starts no other screen.
        a.findViewById(R.id.btn_order_submit).performClick();
        AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的菜篮子还是空的哦，请先挑选心仪菜品吧!", shadowOf(empty).getMessage().toString());
        empty.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        assertEquals(Arrays.asList("refproduct"), heard);
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
