/*
 * Drives the brands tab inside HomeActivity, BrandListActivity, ShopListActivity and
 * RecommendShopListActivity against a backend started before each test. The tests check which rows
 * arrive, how they are ordered, what each request object carries and which activity a click
 * starts. Shared helpers read shops out of an adapter, check an ordering by a numeric key, turn
 * distance labels into meters, take the next started intent and fake a pull gesture on a list.
 * Sorting by distance needs a location, which fix supplies by placing the device and creating
 * NetworkLocationService until AMapUtil.mapNetworkLocation is set; start clears that static so
 * each test begins without a fix.
 */
package cn.raldavel.fresh.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.ToDoubleFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.raldavel.fresh.TestBackend;
import cn.raldavel.fresh.common.entity.Shop;
import cn.raldavel.fresh.common.entity.market.MarketCompany;
import cn.raldavel.fresh.common.entity.market.MarketLocationRequest;
import cn.raldavel.fresh.user.location.NetworkLocationService;
import cn.raldavel.fresh.utils.AMapUtil;
import server.BackendServer;

/** 品牌馆 tab, all brands, one brand's shops and the recommended shops, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrandsTest {

    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = TestBackend.start();
        // The location is held in a static field that outlives a test. Without clearing it, a fix
        // from an earlier test would let distance sorting skip the wait for a fix.
        AMapUtil.mapNetworkLocation = null;
    }

    @After
    public void stop() throws Exception {
        TestBackend.stop(server);
    }

    /** The device gets a fix near the seed shops; the location service publishes it. */
    static void fix() throws InterruptedException {
        StartTest.locate(RuntimeEnvironment.getApplication(), 31.2304, 121.4737);
        // Creating the service is what turns the device location into a published fix; the wait
        // below ends once the static field is filled.
        Robolectric.buildService(NetworkLocationService.class).create();
        TestBackend.idleUntil(() -> AMapUtil.mapNetworkLocation != null);
    }

    /** The shops of a list, header and footer rows left out. */
    static List<Shop> rows(AdapterView<?> list) {
        List<Shop> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only Shop items are kept, so header and footer rows, whose items are something else
            // or null, drop out.
            if (list.getAdapter().getItem(i) instanceof Shop) {
                out.add((Shop) list.getAdapter().getItem(i));
            }
        }
        return out;
    }

    /** Asserts the shops are ordered by the key, smallest first (a negative key: largest first). */
    static void assertOrdered(List<Shop> shops, ToDoubleFunction<Shop> key) {
        for (int i = 1; i < shops.size(); i++) {
            // Equal neighbours pass. For example, sale totals 9, 7, 7 with the key -total give -9,
            // -7, -7, which are non-decreasing.
            assertTrue(key.applyAsDouble(shops.get(i - 1)) <= key.applyAsDouble(shops.get(i)));
        }
    }

    static double meters(Shop s) {
        String d = s.getDistance();
        // Labels look like 1.2km or 850m: 1.2km becomes 1200.0 and 850m becomes 850.0. The km case
        // has to be tested first because a km label also ends in m.
        return d.endsWith("km") ? Double.parseDouble(d.replace("km", "")) * 1000 : Double.parseDouble(d.replace("m", ""));
    }

    /** The next activity started anywhere in the app, checked to be of the class. */
    static Intent opened(Class<?> c) {
        // The intent is read from the application's queue, so starts from any activity, including
        // tabs hosted in HomeActivity, are seen. An empty queue yields null, and getComponent then
        // throws.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static void forgetStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
    }

    /** A finger drag on the list's pull view: down (dy > 0) at the list's top, up at its end. */
    static void drag(AbsListView list, int dy) {
        // Selecting the first or last row puts the list at the edge the drag acts from; the 100 ms
        // idle lets that selection lay out before the touches.
        list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View v = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // A downward drag starts near the top (y 10) and an upward one near the bottom (y 400).
        // With dy -600, the four moves land at 250, 100, -50 and -200, and the finger lifts at
        // -200.
        int y = dy > 0 ? 10 : 400;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + dy * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    static MarketLocationRequest asked(Activity a) {
        // Reads the activity's private marketLocationRequest, so a test can check the sort and
        // beginRow of what was asked.
        return ReflectionHelpers.getField(a, "marketLocationRequest");
    }

    @Test
    public void brandsTabListsSortsWaitsForAFixForDistancePagesAndOpens() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tab's activity is taken from HomeActivity's LocalActivityManager under the id
        // BrandsMuseumActivity once this button has shown it.
        home.findViewById(R.id.btnYangpu).performClick();
        final BrandsMuseumActivity tab = (BrandsMuseumActivity) home.getLocalActivityManager().getActivity("BrandsMuseumActivity");
        final ListView list = (ListView) tab.findViewById(R.id.listView);
        final AdapterView<?> brands = (AdapterView<?>) tab.findViewById(R.id.gridViewCompanies);
        // Waits for 5 shops and 3 brands. List child 1 holds the first shop, since
        // rows(list).get(0) is compared with it; its tvSort shows the sale total followed by 笔.
        TestBackend.idleUntil(() -> rows(list).size() == 5 && brands.getAdapter().getCount() == 3);
        assertOrdered(rows(list), s -> -s.getTotalSaleAmount());
        assertEquals(rows(list).get(0).getTotalSaleAmount() + "笔", ((TextView) list.getChildAt(1).findViewById(R.id.tvSort)).getText().toString());

        final View sorts = tab.findViewById(R.id.viewShop);
        // The tab's private progress dialog tells when a reload has ended.
        final Dialog progress = ReflectionHelpers.getField(tab, "progressDialog");
        sorts.findViewById(R.id.rbGoods).performClick();
        // The re-sort is recognised by the request's sort value By_LIKED and the dialog closing;
        // stars must then run from highest to lowest.
        TestBackend.idleUntil(() -> "By_LIKED".equals(asked(tab).getSort()) && !progress.isShowing());
        assertOrdered(rows(list), s -> -s.getStar().doubleValue());

        // by distance without a fix: "定位中" until the location service reports one, then nearest first
        sorts.findViewById(R.id.rbDistance).performClick();
        // Without a fix the dialog shows 定位中...... at once, and no distance-sorted rows are
        // checked until fix has run.
        assertTrue(progress.isShowing());
        assertEquals("定位中......", shadowOf((ProgressDialog) progress).getMessage().toString());
        fix();
        TestBackend.idleUntil(() -> "BY_DISTANCE".equals(asked(tab).getSort()) && !progress.isShowing());
        assertOrdered(rows(list), BrandsTest::meters);

        // pulling up asks for the rows after the 5 shown (there are none)
        drag(list, -600);
        // beginRow 5 equals the count already shown, so the next page is asked from row 5 on.
        assertEquals(5, asked(tab).getBeginRow());
        TestBackend.idleUntil(() -> !progress.isShowing());

        forgetStarted();
        tab.findViewById(R.id.etToSearch).performClick();
        // Each click is checked through the intent it queued: search with searchType COMPANY_SHOP,
        // then the brand list, then the second brand carrying its MarketCompany.
        assertEquals("COMPANY_SHOP", opened(SearchActivity.class).getStringExtra("searchType"));
        tab.findViewById(R.id.viewCompany).findViewById(R.id.llMore).performClick();
        opened(BrandListActivity.class);
        // Position 1 is the second brand in the grid, whose name is expected to be 海鲜码头.
        brands.performItemClick(brands.getChildAt(1), 1, 1);
        assertEquals("海鲜码头", ((MarketCompany) opened(ShopListActivity.class).getSerializableExtra("marketCompany")).getName());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent shop = opened(ShopProductListActivity.class);
        // A shop row opens ShopProductListActivity with that shop's id and a productId of 0.
        assertEquals(rows(list).get(0).getId().longValue(), shop.getLongExtra("shopId", -1));
        assertEquals(0L, shop.getLongExtra("productId", -1));
    }

    @Test
    public void allBrandsOpenOneBrandsShopsWithAndWithoutALocation() throws Exception {
        BrandListActivity all = Robolectric.buildActivity(BrandListActivity.class).setup().get();
        final AdapterView<?> grid = (AdapterView<?>) all.findViewById(R.id.gridView);
        TestBackend.idleUntil(() -> grid.getAdapter().getCount() == 5);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent intent = opened(ShopListActivity.class);

        ShopListActivity shops = Robolectric.buildActivity(ShopListActivity.class, intent).setup().get();
        final ListView list = (ListView) shops.findViewById(R.id.lv_shops);
        // With no fix (cleared in start), this first list shows an empty distance text.
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("海鲜码头", ((TextView) shops.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.tv_distance)).getText().toString());

        fix();
        // After fix, a new ShopListActivity built from the same intent labels distances in meters
        // and sorts them nearest first.
        ShopListActivity near = Robolectric.buildActivity(ShopListActivity.class, intent).setup().get();
        final ListView nearList = (ListView) near.findViewById(R.id.lv_shops);
        TestBackend.idleUntil(() -> nearList.getAdapter().getCount() == 2);
        assertTrue(((TextView) nearList.getChildAt(0).findViewById(R.id.tv_distance)).getText().toString().endsWith("m"));
        assertOrdered(rows(nearList), BrandsTest::meters);
        // Here position 1 maps to rows(nearList).get(1), so this list has no leading header row.
        nearList.performItemClick(nearList.getChildAt(1), 1, 1);
        assertEquals(rows(nearList).get(1).getId().longValue(), opened(ShopProductListActivity.class).getLongExtra("shopId", -1));
    }

    @Test
    public void recommendedShopsPullDownReloadsAndPullUpAsksForMore() throws Exception {
        RecommendShopListActivity a = Robolectric.buildActivity(RecommendShopListActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.listView);
        final Dialog progress = ReflectionHelpers.getField(a, "progressDialog");
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 5 && !progress.isShowing());

        MarketLocationRequest first = asked(a);
        drag(list, 600);
        // A pull down builds a new request object starting at row 0. The reload brings back the
        // same 5 shops without any toast.
        assertTrue(first != asked(a) && asked(a).getBeginRow() == 0);
        TestBackend.idleUntil(() -> !progress.isShowing());
        assertEquals(5, list.getAdapter().getCount());
        assertNull(ShadowToast.getTextOfLatestToast());

        drag(list, -600);
        // A pull up asks from row 5; nothing more comes back, so the count stays 5 and the no-more
        // toast is shown.
        assertEquals(5, asked(a).getBeginRow());
        TestBackend.idleUntil(() -> !progress.isShowing());
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("亲,没有加载到更多", ShadowToast.getTextOfLatestToast());
    }
}
