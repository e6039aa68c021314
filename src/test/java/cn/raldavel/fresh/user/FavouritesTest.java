/*
 * Checks favourite shops through the screens that show or change them: the home menu grid opening
 * the favourites list, the collections screen with its edit mode, its empty state and its failure
 * state, and the heart on a brand's shop rows, both logged in and logged out. The tests compare
 * what the screens show with the favourite ids that favourites reads straight from the backend.
 * brandShops supplies the shop list that the heart tests click on.
 */
package cn.raldavel.fresh.user;

import static cn.raldavel.fresh.user.BrandsTest.forgetStarted;
import static cn.raldavel.fresh.user.BrandsTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.raldavel.fresh.TestBackend;
import cn.raldavel.fresh.common.entity.Shop;
import cn.raldavel.fresh.common.entity.market.MarketCompany;
import cn.raldavel.fresh.common.request.FavshopRequest;
import cn.raldavel.fresh.common.service.Answer;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.shop.ShopService;
import cn.raldavel.fresh.utils.AMapUtil;
import server.BackendServer;

/** Favourite shops (home grid, my collections) and the heart on shop rows, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private BackendServer server;
    private Context app;

    @Before
    public void start() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // A static field outlives a single test in the same JVM, so it is cleared before each one.
        AMapUtil.mapNetworkLocation = null;
    }

    @After
    public void stop() throws Exception {
        TestBackend.stop(server);
    }

    /** The ids of the user's favourite shops as the stand-in now holds them. */
    private List<Long> favourites(long userId) throws InterruptedException {
        FavshopRequest req = new FavshopRequest();
        req.setUserId(userId);
        // One page of up to 50, enough to hold the three or fewer favourites these tests see.
        req.setPageSize(50);
        Answer<List<Shop>> a = new Answer<List<Shop>>() { };
        ServiceUtils.getService(app, ShopService.class).getmyfavesList(req, a);
        List<Long> ids = new ArrayList<>();
        for (Shop s : a.await().result) {
            ids.add(s.getId());
        }
        return ids;
    }

    /** The shops of brand 1 (绿源农场: shop 1, a seed favourite, and shop 5). */
    private ListView brandShops() throws InterruptedException {
        MarketCompany company = new MarketCompany();
        company.setId(1);
        company.setName("绿源农场");
        Intent intent = new Intent(app, ShopListActivity.class).putExtra("marketCompany", company);
        final ListView list = (ListView) Robolectric.buildActivity(ShopListActivity.class, intent).setup().get().findViewById(R.id.lv_shops);
        // The shops arrive asynchronously, so callers may read row 1 only after this wait for two
        // rows.
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 2);
        return list;
    }

    @Test
    public void homeGridOpensMyFavesWhichListsTheFavouriteShops() throws Exception {
        TestBackend.login(app, "13800000000", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        forgetStarted();
        Activity index = home.getLocalActivityManager().getActivity("HomeIndexActivity");
        ((AdapterView<?>) index.findViewById(R.id.gridMenuView)).performItemClick(null, 2, 2);

        // Position 2 of the home menu grid starts the favourites list; it is built here from the
        // intent that click produced.
        MyFavesActivity faves = Robolectric.buildActivity(MyFavesActivity.class, opened(MyFavesActivity.class)).setup().get();
        final AdapterView<?> grid = (AdapterView<?>) faves.findViewById(R.id.myFavesgridView);
        // The seed user has three favourites: the first tile is 海鲜码头·淮海路店, and the third opens
        // shop 1.
        TestBackend.idleUntil(() -> grid.getAdapter().getCount() == 3);
        assertEquals("海鲜码头·淮海路店", ((TextView) grid.getChildAt(0).findViewById(R.id.textMyFaves)).getText().toString());
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(1L, opened(ShopProductListActivity.class).getLongExtra("shopId", -1));
    }

    @Test
    public void myCollectionsDeletesOnlyTheCheckedShopsAndWhenEmptyGoesBackToTheHomeTab() throws Exception {
        long userId = TestBackend.login(app, "13800000000", "123456").getUserId();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The My tab is selected first, so its embedded UserInfoActivity exists and its
        // collections entry can be clicked.
        home.findViewById(R.id.btnMy).performClick();
        forgetStarted();
        home.getLocalActivityManager().getActivity("UserInfoActivity").findViewById(R.id.layoutCollections).performClick();

        MyCollectionsActivity a = Robolectric.buildActivity(MyCollectionsActivity.class, opened(MyCollectionsActivity.class)).setup().get();
        final AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gridView);
        TestBackend.idleUntil(() -> grid.getAdapter().getCount() == 3);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Outside edit mode a tile opens its shop; the first of the three is shop 3.
        assertEquals(3L, opened(ShopProductListActivity.class).getLongExtra("shopId", -1));

        // edit: tick the first and the last, delete
        Button edit = (Button) a.findViewById(R.id.btnRight);
        assertEquals("编辑", edit.getText().toString());
        // In edit mode the label turns to 完成, the manager bar shows, and a tap ticks a tile
        // instead of opening the shop, so no screen is started.
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        assertTrue(a.findViewById(R.id.llManager).isShown());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(((CheckBox) grid.getChildAt(2).findViewById(R.id.checkbox)).isChecked());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        a.findViewById(R.id.tvDelete).performClick();
        // Deleting the ticked tiles 0 and 2 leaves one tile, and the backend then holds only shop
        // 2.
        TestBackend.idleUntil(() -> grid.getAdapter().getCount() == 1);
        assertEquals("成功删除收藏", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(List.of(2L), favourites(userId));

        // Delete with nothing ticked shows only a toast; ticking the remaining tile and deleting
        // it empties the list and shows the no-data action.
        a.findViewById(R.id.tvDelete).performClick();
        assertEquals("亲,您没有选中要删除的收藏", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        a.findViewById(R.id.tvDelete).performClick();
        final View goHome = a.findViewById(R.id.btnNoDataAction);
        TestBackend.idleUntil(() -> goHome.isShown());
        assertEquals(List.of(), favourites(userId));
        // The home host is still on tab 2, where the btnMy click put it; the no-data action
        // switches it to tab 0 and finishes the collections screen.
        assertEquals(2, home.getTabHost().getCurrentTab());
        goHome.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, home.getTabHost().getCurrentTab());
        assertTrue(a.isFinishing());
    }

    @Test
    public void myCollectionsOffersToLoadAgainWhenTheFirstLoadFails() throws Exception {
        TestBackend.login(app, "13800000000", "123456");
        // The server stops before the screen loads, so its first request fails; the test passes
        // once the retry action is shown.
        server.stop();
        MyCollectionsActivity a = Robolectric.buildActivity(MyCollectionsActivity.class).setup().get();
        final View retry = a.findViewById(R.id.btnFailureAction);
        TestBackend.idleUntil(() -> retry.isShown());
    }

    @Test
    public void heartOnAShopRowAddsAndRemovesTheFavourite() throws Exception {
        long userId = TestBackend.login(app, "13800000000", "123456").getUserId();
        ListView list = brandShops();
        // Row 1 is shop 5, and the first heart click adds it to the favourites.
        Shop shop = (Shop) list.getAdapter().getItem(1);
        assertEquals(5L, shop.getId().longValue());
        TextView count = (TextView) list.getChildAt(1).findViewById(R.id.textZanSum);
        int before = shop.getFavednum();

        list.getChildAt(1).findViewById(R.id.FrameLayoutCollect).performClick();
        TestBackend.idleUntil(() -> "收藏店铺成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The row's count goes up by one, then back down, in step with the toasts and the backend
        // list.
        assertEquals(String.valueOf(before + 1), count.getText().toString());
        assertTrue(favourites(userId).contains(5L));

        list.getChildAt(1).findViewById(R.id.FrameLayoutCollect).performClick();
        TestBackend.idleUntil(() -> "取消收藏店铺成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(before), count.getText().toString());
        assertFalse(favourites(userId).contains(5L));
    }

    @Test
    public void notLoggedInTheHeartAndTheHomeGridAskForLogin() throws Exception {
        ListView list = brandShops();
        String count = ((TextView) list.getChildAt(1).findViewById(R.id.textZanSum)).getText().toString();
        list.getChildAt(1).findViewById(R.id.FrameLayoutCollect).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("亲 您当前未登录无法收藏该店铺 请先登录!", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        opened(UserLoginActivity.class);
        // Logged out, the heart only asks for login, and the row's count stays as it was.
        assertEquals(count, ((TextView) list.getChildAt(1).findViewById(R.id.textZanSum)).getText().toString());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Activity index = home.getLocalActivityManager().getActivity("HomeIndexActivity");
        // Drains every for-result start that the home index made while it was built, so the next
        // one read comes from the grid click.
        while (shadowOf(index).getNextStartedActivityForResult() != null) {
        }
        ((AdapterView<?>) index.findViewById(R.id.gridMenuView)).performItemClick(null, 2, 2);
        // Logged out, menu position 2 starts login for a result with request code 202 instead of
        // opening the favourites.
        ShadowActivity.IntentForResult login = shadowOf(index).getNextStartedActivityForResult();
        assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(202, login.requestCode);
    }
}
