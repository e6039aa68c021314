/*
 * Tests the product detail page, the shop page with its paged comments, and a shop's product list
 * with its cart bar, cart popup and product popup. It builds on BuyingTest, which supplies the
 * cart service, activity starts and the waiting and tapping helpers used here. Cart state lives in
 * the cart service, so checks read quantities either from it or from the bar's quantity and price
 * texts. A tap on the right part of a cart image adds a step and a tap on the left part takes one
 * off, and the tests trace these steps with their prices. Going to order requires a login first,
 * which the tests complete through logInThrough.
 */
package cn.raldavel.fresh.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.raldavel.fresh.common.ado.ShopFee;
import cn.raldavel.fresh.common.cons.BoardcastAction;
import cn.raldavel.fresh.common.service.shop.ShopFeeService;
import cn.raldavel.fresh.user.entity.ContentListElement;
import cn.raldavel.fresh.user.entity.SectionListElement;

/** The product detail page, the shop page with all its comments, the shop's product list and cart. */
@RunWith(RobolectricTestRunner.class)
public class ShopPagesTest extends BuyingTest {

    /** As a home link of type PRODUCTID with isOpenDetail starts it. */
    private ProductDetailActivity detail(long productId) throws InterruptedException {
        ProductDetailActivity a = start(ProductDetailActivity.class, new Intent().putExtra("productID", productId));
        // The product name stays empty until the backend's answer is shown, so a non-empty name
        // marks a loaded page.
        idleUntil(() -> text(a, R.id.textProductName).length() > 0);
        return a;
    }

    @Test
    public void productDetailShowsImagesAndParametersAndAddsToTheCart() throws Exception {
        ProductDetailActivity a = detail(101);
        assertEquals("￥1.99/斤", text(a, R.id.textFeeTip));
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.layoutProdctImg)).getChildCount());
        // Parameters stay hidden until their row is tapped; the first one then shows its name and
        // value.
        a.findViewById(R.id.llPtParameter).performClick();
        View param = ((ViewGroup) a.findViewById(R.id.layoutProdctParameter)).getChildAt(0);
        assertTrue(param.isShown());
        assertEquals("产地 上海崇明", text(param, R.id.textPname) + " " + text(param, R.id.textPvalue));
        // Once the page has loaded, shop 1's fee read through a new ShopFeeService has a delivery
        // minimum of 20.00.
        assertEquals("20.00", new ShopFeeService(app).GetShopFee(1).getDeliveryLimitAmount());
        a.findViewById(R.id.imageShop).performClick();
        // The shop page takes its id under the extra ShopId with a capital S, while product lists
        // use shopId.
        assertEquals(1L, shadowOf(a).getNextStartedActivity().getLongExtra("ShopId", 0));

        // not in the cart: the least weight; on a later visit, one step on top of what the cart holds
        a.findViewById(R.id.btnAddCart).performClick();
        assertEquals("1", cart.CheckShoppingCartProduct(101));
        a = detail(101);
        a.findViewById(R.id.btnAddCart).performClick();
        // The 1 already in the cart plus a step of 0.5 gives 1.5.
        assertEquals("1.5", cart.CheckShoppingCartProduct(101));
        AlertDialog added = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the added-to-cart dialog opens shop 1's product list and closes the detail
        // page.
        added.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frame();
        assertEquals(1L, shadowOf(a).getNextStartedActivity().getLongExtra("shopId", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void anUnknownProductShowsItsErrorAndItsButtonsWait() throws Exception {
        ProductDetailActivity a = start(ProductDetailActivity.class, new Intent().putExtra("productID", 999L));
        // An unknown id ends in an error toast that names it; after that the add-to-cart, shop and
        // order buttons do nothing, so no screen is started.
        idleUntil(() -> "商品不存在：999".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.btnAddCart).performClick();
        a.findViewById(R.id.imageShop).performClick();
        a.findViewById(R.id.btnGoOrder).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void goingToOrderFromTheDetailAsksLoginFirst() throws Exception {
        ProductDetailActivity a = detail(201);
        View go = a.findViewById(R.id.btnGoOrder);
        go.performClick();
        // Without a login, the order button opens UserLoginActivity for a result with request code
        // 202 and stays enabled, so it can be pressed again after login.
        IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(UserLoginActivity.class.getName() + " 202", login.intent.getComponent().getClassName() + " " + login.requestCode);
        assertTrue(go.isEnabled());
        logInThrough(login.intent);
        go.performClick();
        Intent confirm = shadowOf(a).getNextStartedActivity();
        // Once logged in, the same button opens the confirm page for product 201's shop, shop 2,
        // with the least weight of 1 in the cart.
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(2L, confirm.getLongExtra("shopId", 0));
        assertEquals("1", cart.CheckShoppingCartProduct(201));
    }

    @Test
    public void shopPageAndAllItsCommentsPageByPage() throws Exception {
        // Adds 25 copies of the first seeded comment, each with its own text, so that there are
        // enough comments for more than one page.
        restart(seed -> {
            JSONArray comments = seed.getJSONArray("comments");
            for (int i = 0; i < 25; i++) {
                comments.add(((JSONObject) comments.getJSONObject(0).clone()).fluentPut("text", "第" + i + "条"));
            }
        });
        ShopDatileMainActivity shop = start(ShopDatileMainActivity.class, new Intent().putExtra("ShopId", 1L));
        idleUntil(() -> text(shop, R.id.textShopName).length() > 0);
        assertEquals("07:00-21:00 20.00元起送", text(shop, R.id.textShowTime) + " " + text(shop, R.id.textQsFee));
        assertTrue(shop.findViewById(R.id.laypl2).isShown());
        shop.findViewById(R.id.imagePhone).performClick();
        assertEquals("tel:021-63500001", shadowOf(shop).getNextStartedActivity().getDataString());

        shop.findViewById(R.id.layoutExamine).performClick();
        AllCommentActivity a = start(AllCommentActivity.class, shadowOf(shop).getNextStartedActivity());
        ListView list = (ListView) a.findViewById(R.id.lv_allcomment);
        // The comment list loads a first page of 20; selecting the last of those rows pulls in the
        // next page, giving 29 rows in all.
        idleUntil(() -> list.getAdapter().getCount() == 20);
        list.setSelection(19);
        idleUntil(() -> list.getAdapter().getCount() == 29);
    }

    private ShopProductListActivity products(long shopId, long productId) throws InterruptedException {
        ShopProductListActivity a = start(ShopProductListActivity.class, new Intent().putExtra("shopId", shopId).putExtra("productId", productId));
        ListView list = (ListView) a.findViewById(R.id.listProduct);
        // The list must have an adapter and more than one drawn child before rows can be looked
        // up.
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 1);
        return a;
    }

    private static View row(ShopProductListActivity a, String product) {
        // Finds the product list row whose textView4 shows the product name.
        return row((ListView) a.findViewById(R.id.listProduct), R.id.textView4, product);
    }

    private static String sums(ShopProductListActivity a) {
        // Joins the bar's quantity and price into one string, such as 1.5 ￥7.20.
        return text(a, R.id.productQtySum) + " " + text(a, R.id.productPriceSum);
    }

    @Test
    public void productListMenuSectionsCartBarAndPopups() throws Exception {
        // opened at a product (红富士苹果): its row on top, its category marked
        ShopProductListActivity a = products(1, 108);
        ListView menu = (ListView) a.findViewById(R.id.listMenu), list = (ListView) a.findViewById(R.id.listProduct);
        // Shop 1 has five menu categories; opened at product 108, the list starts at that product
        // and the third menu row, its category, shows the mark.
        assertEquals(5, menu.getAdapter().getCount());
        assertEquals(108, ((ContentListElement) list.getAdapter().getItem(list.getFirstVisiblePosition())).getProductId());
        assertEquals(View.VISIBLE, menu.getChildAt(2).findViewById(R.id.ViewXian).getVisibility());
        // A menu click scrolls the list so that the chosen category's section header, 肉类, comes
        // first.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        frame();
        assertEquals("肉类", ((SectionListElement) list.getAdapter().getItem(list.getFirstVisiblePosition())).getText());
        assertNull(list.getAdapter().getItem(list.getAdapter().getCount() - 1)); // the spacer under the cart bar

        // 西红柿: least 1, adding 0.5, ￥4.80; under the ￥20 minimum only pick-up is offered
        View tomato = row(a, "西红柿");
        tomato.findViewById(R.id.ListImgAddCart).performClick();
        assertEquals("1.0 ￥4.80", sums(a));
        assertTrue(a.findViewById(R.id.ZTTip).isShown());
        // A tap on the right part adds 0.5, and 1.5 × 4.80 = 7.20.
        tap(tomato.findViewById(R.id.imageCart), 0.75f);
        assertEquals("1.5 ￥7.20", sums(a));
        View cart = tomato.findViewById(R.id.imageCart); // a touch that the list's scroll takes over
        // An ACTION_CANCEL is ignored, so quantity and price stay at 1.5 and ￥7.20.
        cart.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, cart.getWidth() * 0.75f, 1, 0));
        assertEquals("1.5 ￥7.20", sums(a));
        // Two taps on the left part take the product out entirely, leaving 0 and ￥0.00.
        tap(tomato.findViewById(R.id.imageCart), 0.25f);
        tap(tomato.findViewById(R.id.imageCart), 0.25f);
        assertEquals("0 ￥0.00", sums(a));

        // the product popup adds 黄瓜 (￥3.20), the cart popup adds a step of it, then empties the cart
        row(a, "黄瓜").findViewById(R.id.imageProduct).performClick();
        // The latest PopupWindow shown is the product popup that was just opened.
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        frame();
        ViewPager pager = (ViewPager) pop.getContentView().findViewById(R.id.awesomepager);
        // The pager holds only some pages as children, and their order need not follow page order,
        // so the 黄瓜 page is found by its name.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if ("黄瓜".equals(text(pager.getChildAt(i), R.id.ProductName))) {
                pager.getChildAt(i).findViewById(R.id.imageAddCart).performClick();
            }
        }
        frame();
        // Adding from the popup closes it and puts 1.0 of 黄瓜 at ￥3.20 on the bar.
        assertFalse(pop.isShowing());
        assertEquals("1.0 ￥3.20", sums(a));
        a.findViewById(R.id.AddCartImg).performClick();
        frame();
        View cartView = shadowOf(app).getLatestPopupWindow().getContentView();
        View line = ((ListView) cartView.findViewById(R.id.listshoppingcart)).getChildAt(0);
        // The first line of the cart popup is 黄瓜; a right-side tap takes it to 1.5, and 1.5 × 3.20
        // = 4.80 shows on both the line and the bar.
        tap(line.findViewById(R.id.Img_cart), 0.75f);
        assertEquals("1.5", text(line, R.id.Sum_Addcart));
        assertEquals("1.5 ￥4.80", sums(a));
        cartView.findViewById(R.id.btnDelete).performClick();
        frame();
        assertEquals("0 ￥0.00", sums(a));
    }

    @Test
    public void theCartKeepsOneShopAndItsLimitsAndGoingToOrderAsksLogin() throws Exception {
        // A shop 1 product goes in first, so that adding from shop 2 can be seen to clear it.
        row(products(1, 0), "西红柿").findViewById(R.id.ListImgAddCart).performClick();
        ShopProductListActivity a = products(2, 0);
        row(a, "海南香蕉").findViewById(R.id.ListImgAddCart).performClick();
        // 红颜草莓 at its special price: at most 2 a day
        View strawberries = row(a, "红颜草莓");
        // The taps past the daily limit bring up a dialog whose message contains 限购.
        strawberries.findViewById(R.id.ListImgAddCart).performClick();
        for (int i = 0; i < 2; i++) {
            tap(strawberries.findViewById(R.id.imageCart), 0.75f);
        }
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("限购"));
        assertEquals(0, cart.GetShoppingCart(1, 0).size());
        // Shop 1's cart is now empty. The bar's 3.0 is 1.0 banana plus 2.0 strawberries; the
        // banana alone is ￥4.50, as shown below, so the strawberries account for ￥59.80.
        assertEquals("3.0 ￥64.30", sums(a));
        // another screen changed the cart: "refproduct" brings the bar up to date
        cart.deleteShoppingCart(201);
        // Deleting product 201, the strawberries, through the service leaves the screen unchanged;
        // only the REFPRODUCT broadcast makes the bar recount, to 1.0 ￥4.50.
        a.localBroadcastManager.sendBroadcast(new Intent(BoardcastAction.REFPRODUCT));
        frame();
        assertEquals("1.0 ￥4.50", sums(a));

        a.findViewById(R.id.btnGoOrder).performClick();
        IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(202, login.requestCode);
        // The login result is delivered back explicitly, after which the activity goes on to the
        // confirm page by itself.
        shadowOf(a).receiveResult(login.intent, logInThrough(login.intent), null);
        frame();
        IntentForResult confirm = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.intent.getComponent().getClassName());
        assertEquals(2L, confirm.intent.getLongExtra("shopId", 0));
        // Shop 2's fee has no delivery charge, a 30.00 minimum and an opening time of 08:00.
        ShopFee fee = new ShopFeeService(app).GetShopFee(2);
        assertEquals("0.00 30.00 08:00", fee.getDeliveryFee() + " " + fee.getDeliveryLimitAmount() + " " + fee.getOpenTime());
    }
}
