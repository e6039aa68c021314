/*
 * Extends BuyingTest and uses its helpers (start, frame, idleUntil, text, row, pull, restart, app,
 * cart) to browse against the seeded backend. The screens covered are nearby shops, nearby greens,
 * special prices, seasonal greens and ProductListActivity. open starts a screen, waits until its
 * list holds more than one row and scrolls back to the top. The fields a and list are replaced by
 * each open and read by every helper below, so a helper acts on the screen opened last. Filters
 * are picked through the popup's option list and paging through pulls on the refresh view. Results
 * are read from adapter items, row texts, toasts and the intents that clicks queue.
 */
package cn.raldavel.fresh.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.raldavel.fresh.TestBackend;
import cn.raldavel.fresh.common.ado.ShoppingCartEntity;
import cn.raldavel.fresh.common.entity.Product;
import cn.raldavel.fresh.common.entity.Shop;
import cn.raldavel.fresh.user.adapter.LvGreenAdapter;
import cn.raldavel.fresh.user.db.ShopPullDownStroage;

/** Nearby shops and greens, special prices, seasonal greens and the orphan product list. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends BuyingTest {

    /**
     * The screen most recently started by open or start; the helpers below look views up in it.
     */
    private Activity a;
    /**
     * The list of the screen opened last; it is null until open has run.
     */
    private ListView list;

    private void open(Class<? extends Activity> type, Intent intent, int listId) throws InterruptedException {
        a = start(type, intent);
        frame();
        list = (ListView) a.findViewById(listId);
        // More than one row is awaited because the list already holds a non-data row (a footer for
        // shops, a category row for greens). A count of one therefore means nothing has loaded
        // yet.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        top();
    }

    /** Out of touch mode a list keeps its selected row (a footer) in view: back to the top. */
    private void top() {
        list.setSelection(0);
        frame();
    }

    private void pull(boolean up) {
        if (up) {
            // A pull up first selects the last row so the gesture starts at the list's end; a pull
            // down acts from wherever the list is, so callers call top first.
            list.setSelection(list.getCount() - 1);
            frame();
        }
        pull((ViewGroup) a.findViewById(R.id.refreshView), up);
    }

    /** Shops shown (the list also holds an empty footer). */
    private int shops() {
        // The footer is subtracted: 11 adapter rows mean 10 shops.
        return list.getAdapter().getCount() - 1;
    }

    private Shop shop(int i) {
        return (Shop) list.getAdapter().getItem(i);
    }

    /** Picks an option of a filter's drop-down and waits for the shops. */
    private void choose(int button, String option) throws InterruptedException {
        a.findViewById(button).performClick();
        // The filter button opens a PopupWindow. Its lv_pd list holds the options, and row picks
        // the one whose tv_pd_item text equals option.
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        ListView options = (ListView) pop.getContentView().findViewById(R.id.lv_pd);
        frame();
        options.performItemClick(row(options, R.id.tv_pd_item, option), 0, 0);
        // Choosing an option must close the popup; the reload is then awaited as soon as any shop
        // is back.
        assertFalse(pop.isShowing());
        idleUntil(() -> shops() > 0);
    }

    @Test
    public void nearbyShopsForTheStoredPlaceAndARowOpensTheShop() throws Exception {
        open(NearbyShopListActivity.class, new Intent(), R.id.lv_shops);
        // The header shows the stored place's address. Row 0 is the first seed shop, with its
        // distance in whole meters such as 120m.
        assertEquals("上海市黄浦区人民广场", text(a, R.id.bd_address));
        assertEquals(10, shops());
        assertEquals("绿源农场·人民广场店", text(list.getChildAt(0), R.id.tv_shopname));
        assertTrue(text(list.getChildAt(0), R.id.tv_distance).matches("\\d+m"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ShopProductListActivity.class.getName(), next.getComponent().getClassName());
        // Shop 1 opens with a productId of 0; the -1 default would show if the extra were missing.
        assertEquals("1 0", next.getLongExtra("shopId", 0) + " " + next.getLongExtra("productId", -1));
    }

    @Test
    public void shopFiltersAndPagingChangeWhatIsAsked() throws Exception {
        open(NearbyShopListActivity.class, new Intent(), R.id.lv_shops);
        choose(R.id.btn_shopsendtime, "无配送费用");
        assertEquals(2, shops());
        // Only 2 shops pass this filter, and their fee signums add to 0. The choice is also stored
        // in ShopPullDownStroage under the option's text.
        assertEquals(0, shop(0).getDeliveryFee().signum() + shop(1).getDeliveryFee().signum());
        assertTrue(new ShopPullDownStroage(app).getItemStatus("无配送费用"));

        // The fee filter is reset first so the 1000m distance filter alone decides what is shown.
        choose(R.id.btn_shopsendtime, "配送费用不限");
        choose(R.id.btn_alltype, "1000m");
        int near = shops();
        // Within 1000m there are between 2 and 9 shops, the farthest still labelled in meters.
        // Sorting by rating keeps that count and puts the highest star at the top.
        assertTrue(near > 1 && near < 10 && shop(near - 1).getDistance().matches("\\d+m"));
        choose(R.id.btn_shoporder, "按评分排序");
        assertEquals(near, shops());
        assertTrue(shop(0).getStar().compareTo(shop(near - 1).getStar()) >= 0);

        // load more asks from the last row on (there is no more); pulling down asks again
        choose(R.id.btn_alltype, "全部");
        // With all shops back, a pull up finds nothing more: the no-more toast appears and the
        // count stays 10; a pull down then reloads the same 10.
        pull(true);
        idleUntil(() -> "没有加载到更多店铺！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, shops());
        top();
        pull(false);
        idleUntil(() -> shops() == 10);
    }

    @Test
    public void theHeartAsksForLoginThenTheStandInKeepsIt() throws Exception {
        open(NearbyShopListActivity.class, new Intent(), R.id.lv_shops);
        int before = shop(0).getFavednum();
        // Tapping the heart while logged out opens an alert about not being logged in, and its
        // positive button starts UserLoginActivity.
        list.getChildAt(0).findViewById(R.id.FrameLayoutCollect).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("未登录"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frame();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // logged in (the seed user keeps shops 1-3) and asked again, the row has the heart
        TestBackend.login(app, "13800000000", "123456");
        // After logging in, a pull down reloads so the first row carries the user's favourite flag
        // before its heart is tapped.
        pull(false);
        idleUntil(() -> shops() == 10 && shop(0).isFavByCurUser());
        top();
        View heart = list.getChildAt(0).findViewById(R.id.FrameLayoutCollect);
        heart.performClick();
        idleUntil(() -> "取消收藏店铺成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Removing the favourite lowers the shown count by one; tapping again adds it back, so a
        // final reload shows the original count and the flag set.
        assertEquals(String.valueOf(before - 1), text(list.getChildAt(0), R.id.textZanSum));
        heart.performClick();
        idleUntil(() -> "收藏店铺成功!".equals(ShadowToast.getTextOfLatestToast()));
        pull(false);
        idleUntil(() -> shops() == 10 && shop(0).isFavByCurUser() && shop(0).getFavednum() == before);
    }

    /** The products shown, row by row (row 0 is the category row). */
    private List<Product> greens() {
        // Each adapter row after the category row holds a left product and possibly a right one.
        // For example, 6 rows give 5 pair rows and up to 10 products, left before right.
        List<Product> out = new ArrayList<Product>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            LvGreenAdapter.GreensItem row = (LvGreenAdapter.GreensItem) list.getAdapter().getItem(i);
            out.add(row.getLeftProduct());
            if (row.getRightProduct() != null) {
                out.add(row.getRightProduct());
            }
        }
        return out;
    }

    @Test
    public void closedScreensAndTheirListsHearNoMoreBroadcasts() throws Exception {
        List<Class<? extends Activity>> screens = List.of(NearbyShopListActivity.class, NearbyGreensList.class,
                HomeIndexActivity.class, MyCaiziInfoActivity.class);
        for (Class<? extends Activity> type : screens) {
            // Each screen is set up, drawn once, then paused, stopped and destroyed in that order.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            frame();
            screen.pause().stop().destroy();
        }
        for (String action : new String[] {"Selectamprefresh", "refresh", "login_success"}) {
            // sendBroadcast returns false when no receiver matches. So none of the destroyed
            // screens or their lists may still listen for these three actions.
            assertFalse(action, LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action)));
        }
    }

    @Test
    public void nearbyGreensOfACategoryTwoPerRowAndAProductOpensItsShopAtIt() throws Exception {
        // as a home link of type PRODUCT_LIST starts it: 水果
        open(NearbyGreensList.class, new Intent().putExtra("Greenstype", "4"), R.id.lv_greens);
        // Greenstype 4 limits the products to category 4: 10 products fill 5 pair rows, plus the
        // category row, for 6 adapter rows.
        assertEquals(10, greens().size());
        assertEquals(6, list.getAdapter().getCount());
        assertTrue(greens().stream().allMatch(p -> p.getCategoryId() == 4));
        assertEquals(0xfff1f5f3, ((ColorDrawable) a.findViewById(R.id.llFruit).getBackground()).getColor());
        Product right = greens().get(1);
        assertEquals(right.getName(), text(list.getChildAt(1), R.id.tv_right_product));
        // The right product's button opens that product's shop with both shopId and productId set.
        list.getChildAt(1).findViewById(R.id.btn_right).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ShopProductListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(right.getShopId() + " " + right.getId(), next.getLongExtra("shopId", 0) + " " + next.getLongExtra("productId", 0));

        // a row view that showed likes, bound again to products with none, shows no like badges
        View liked = list.getChildAt(1);
        // Row 1 shows like badges on both sides before the seed change.
        assertTrue(liked.findViewById(R.id.leftLayout).isShown() && liked.findViewById(R.id.Layoutright).isShown());
        // The seed is rebuilt with every product's likeCount at 0 and the screen reopened; the old
        // row view is then passed to getView as the view to reuse.
        restart(seed -> seed.getJSONArray("products").forEach(p -> ((JSONObject) p).put("likeCount", 0)));
        open(NearbyGreensList.class, new Intent().putExtra("Greenstype", "4"), R.id.lv_greens);
        View rebound = list.getAdapter().getView(1, liked, list);
        assertFalse(rebound.findViewById(R.id.leftLayout).isShown() || rebound.findViewById(R.id.Layoutright).isShown());
    }

    @Test
    public void greensPagingAndCategoriesChangeWhatIsAsked() throws Exception {
        open(NearbyGreensList.class, new Intent(), R.id.lv_greens);
        pull(true);
        // One pull up adds a second page: 20 products with 20 distinct ids, so no product repeats
        // across pages.
        idleUntil(() -> greens().size() == 20);
        assertEquals(20, greens().stream().mapToLong(Product::getId).distinct().count());
        // 蔬菜 (12 of them): a first page, the rest, then nothing more
        top();
        a.findViewById(R.id.llVe).performClick();
        // The llVe category holds 12 products: a first page of 10, then 2 more, then a pull that
        // only toasts that there are no more.
        idleUntil(() -> greens().size() == 10 && greens().get(0).getCategoryId() == 1);
        pull(true);
        idleUntil(() -> greens().size() == 12);
        assertTrue(greens().stream().allMatch(p -> p.getCategoryId() == 1));
        pull(true);
        idleUntil(() -> "没有加载到更多！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, greens().size());
    }

    @Test
    public void specialPricesGoToTheCartWithTheirLimitsOneShopAtATime() throws Exception {
        open(DaySaleActivity.class, new Intent(), R.id.listDaySale);
        // 8 special-price rows. Row 0 shows name, price and the original price text.
        assertEquals(8, list.getAdapter().getCount());
        View greens = list.getChildAt(0);
        assertEquals("上海青 1.99 原价：3.50", text(greens, R.id.textPname) + " " + text(greens, R.id.text_price)
                + " " + text(greens, R.id.text_original_price));
        greens.findViewById(R.id.imagegwc).performClick();
        // Adding row 0 puts product 101 in the cart with quantity 1 at price 1.99, flagged as a
        // promotion with promotion quantity 50 and daily limit 2.
        ShoppingCartEntity line = cart.GetShoppingCart(1, 0).get(0);
        assertEquals("101 1 1.99 true 50 2", line.getProductid() + " " + line.getProductquantity() + " " + line.getProductprice()
                + " " + line.isPromotionproduct() + " " + line.getPromotionquantity() + " " + line.getPromotionlimitbyday());
        // The cart button is disabled after one add, and shop 1 is opened.
        assertFalse(greens.findViewById(R.id.imagegwc).isEnabled());
        assertEquals(1L, shadowOf(a).getNextStartedActivity().getLongExtra("shopId", 0));

        View strawberries = row(list, R.id.textPname, "红颜草莓");
        strawberries.findViewById(R.id.imagegwc).performClick();
        // Adding a product of shop 2 leaves nothing under shop 1 and one line under shop 2, so the
        // cart holds one shop at a time.
        assertEquals(0, cart.GetShoppingCart(1, 0).size());
        assertEquals(1, cart.GetShoppingCart(2, 0).size());
        // A click on the row itself, not its cart button, opens the product's shop (shop 2).
        list.performItemClick(strawberries, 0, 0);
        Intent shop = shadowOf(a).getNextStartedActivity();
        assertEquals(ShopProductListActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(2L, shop.getLongExtra("shopId", 0));
    }

    @Test
    public void withoutSpecialPricesTheEmptyViewLeadsBack() throws Exception {
        // With promotion removed from every product in the seed, the screen finds no special
        // prices and shows its empty view.
        restart(seed -> seed.getJSONArray("products").forEach(p -> ((JSONObject) p).remove("promotion")));
        a = start(DaySaleActivity.class, new Intent());
        idleUntil(() -> a.findViewById(R.id.tvNoDataDesc).isShown());
        assertEquals("您附近没有特价商品哦！", text(a, R.id.tvNoDataDesc));
        // The empty view's action button finishes the activity.
        a.findViewById(R.id.btnNoDataAction).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void seasonalGreensWithTheirPicturesAndAnItemSearchesShopsSellingIt() throws Exception {
        a = start(SeasonGreensActivity.class, new Intent());
        AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.mygridView);
        // The wait is for child views, since the picture check below needs a laid-out first item.
        idleUntil(() -> grid.getChildCount() > 0);
        assertEquals(8, grid.getAdapter().getCount());
        View first = grid.getChildAt(0);
        assertEquals("草莓", text(first, R.id.textGreensName));
        // the stand-in's picture (a 160 px square) through the app's loader, rounded by ImageManager.fillet
        ImageView picture = (ImageView) first.findViewById(R.id.imageGreens);
        // Only a BitmapDrawable 160 pixels wide counts, so a placeholder drawable shown before the
        // download doesn't end the wait.
        idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 160);
        grid.performItemClick(first, 0, 0);
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(SortShopActivity.class.getName(), search.getComponent().getClassName());
        // A grid item starts SortShopActivity with the item's name as keyword and SHOP_PRODUCT as
        // searchType.
        assertEquals("草莓 SHOP_PRODUCT", search.getStringExtra("keyword") + " " + search.getStringExtra("searchType"));
    }

    /** ProductListActivity, which nothing starts: its code shows the categories and a waiting dialog, and asks nothing. */
    @Test
    public void theOrphanProductListShowsItsCategoriesAndWaits() {
        // No idle is needed: the screen sends no request, so its list keeps a single row and its
        // dialog stays up.
        a = start(ProductListActivity.class, new Intent());
        assertEquals("商品列表", text(a, R.id.tvTitle));
        assertEquals(1, ((ListView) a.findViewById(R.id.lv_greens)).getCount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        View meat = a.findViewById(R.id.llMeat);
        meat.performClick();
        // A category click only recolours that category's background and shows the loading toast.
        assertEquals(0xfff1f5f3, ((ColorDrawable) meat.getBackground()).getColor());
        assertEquals("加载中......", ShadowToast.getTextOfLatestToast());
    }
}
