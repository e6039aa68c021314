/*
 * Robolectric tests for four home-style screens, each built directly. A local backend starts
 * before each test and stops after it, and tests that need an account log in part-way through.
 * CaiZiHomeActivity is checked building its sections from a server template and showing a failure
 * toast when the server is down. ShopHomeActivity is checked for its pager, tab buttons and slide
 * menu, before and after a login broadcast, and HomeMenuListActivity for its list layout.
 * MyCaiziInfoActivity is checked for its login prompt and account pages. The opens helper clicks a
 * view and returns the class name of the screen that click started.
 */
package cn.raldavel.fresh.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.raldavel.fresh.TestBackend;
import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.user.db.AccoutStroage;
import cn.raldavel.fresh.user.plate.MenuPlate;
import server.BackendServer;

/** The older home screens that nothing in the menus starts, each started by itself. */
@RunWith(RobolectricTestRunner.class)
public class OtherHomesTest {

    /**
     * Application context used for logging in and for the broadcast-driven account checks.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void stop() throws Exception {
        TestBackend.stop(server);
    }

    /** Clicks the view; answers the class of the screen started (for a result, too). */
    private static String opens(Activity a, int id) {
        // Reading the plain started-activity queue leaves the for-result entry in place, so
        // callers can still check its request code afterwards.
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void caiZiHomeIsBuiltFromTheNewestHomeTemplate() throws Exception {
        CaiZiHomeActivity home = Robolectric.buildActivity(CaiZiHomeActivity.class).setup().get();
        final ViewGroup group = (ViewGroup) home.findViewById(R.id.homeGroupLayout);
        // The sections arrive from the backend after setup, and the test goes on only once the
        // group holds all 6 children the template yields.
        TestBackend.idleUntil(() -> group.getChildCount() == 6);
        assertNull(home.findViewById(R.id.imgLayout));
        assertEquals("菜籽", ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());

        // Child 1 of the group is the menu plate, and its child 5 is the brand-hall button checked
        // below.
        MenuPlate buttons = (MenuPlate) group.getChildAt(1);
        assertEquals("品牌馆", ((TextView) buttons.getChildAt(5)).getText().toString());
        buttons.getChildAt(5).performClick();
        assertEquals(BrandsMuseumActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.imageShop).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        // The shop image starts a search whose searchType extra is the enum constant's name.
        assertEquals(EnumConst.SearchType.SHOP_PRODUCT.name(), search.getStringExtra("searchType"));
    }

    @Test
    public void caiZiHomeShowsThatItsTemplateCouldNotBeHad() throws Exception {
        // The server is stopped before the screen is built, so the template fetch fails and the
        // failure toast is the only outcome awaited.
        server.stop();
        CaiZiHomeActivity home = Robolectric.buildActivity(CaiZiHomeActivity.class).setup().get();
        TestBackend.idleUntil(() -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(home.findViewById(R.id.imgLayout));
    }

    /**
     * The pager's two fragments come from the nearby screens; the window is not attached here, so
     * the pager holds them without building their views.
     */
    @Test
    public void shopHomeSlidesOpenItsMenuAndSwitchesItsPages() throws Exception {
        // The build stops at resume, skipping postCreate and visible.
        ShopHomeActivity home = Robolectric.buildActivity(ShopHomeActivity.class).create().start().resume().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpagerFragment);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens on page 1, the shops page, and the greens button switches it to page 0.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) home.findViewById(R.id.btn_shops)).isChecked());
        home.findViewById(R.id.btn_greens).performClick();
        assertEquals(0, pager.getCurrentItem());

        final View app = home.findViewById(R.id.app);
        // The menu's width comes from its layout params; opening the menu must push the main view
        // right by exactly that many pixels.
        final int menuWidth = home.findViewById(R.id.slide).getLayoutParams().width;
        home.findViewById(R.id.btn_menu).performClick();
        // The margin reaches its final value only after the slide has run, so the test waits for
        // it rather than checking at once.
        TestBackend.idleUntil(() -> ((RelativeLayout.LayoutParams) app.getLayoutParams()).leftMargin == menuWidth);

        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_not_logined).getVisibility());
        // Without an account, the my-orders row leads to the login screen.
        assertEquals(UserLoginActivity.class.getName(), opens(home, R.id.layout_myorder));

        Account account = TestBackend.login(ctx, "13800000000", "123456");
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("login_success"));
        // The login receiver is reached through the local broadcast, which only runs once the main
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(account.getUserName(), ((TextView) home.findViewById(R.id.tv_accout_name)).getText().toString());
        assertEquals(MyOrderActivity.class.getName(), opens(home, R.id.layout_myorder));
        // My-orders is started for result with code 700.
        assertEquals(700, shadowOf(home).getNextStartedActivityForResult().requestCode);
        assertEquals(AboutItemActivity.class.getName(), opens(home, R.id.layout_about));

        home.findViewById(R.id.btn_loginout).performClick();
        // Logging out removes the stored account, and the not-logged-in block shows again.
        assertNull(new AccoutStroage(home).getAccount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_not_logined).getVisibility());
    }

    @Test
    public void homeMenuListShowsItsLayout() {
        HomeMenuListActivity menu = Robolectric.buildActivity(HomeMenuListActivity.class).setup().get();
        ViewGroup content = (ViewGroup) menu.findViewById(android.R.id.content);
        // The first child of the content frame is the inflated root, and that root's first child
        // must be the ListView.
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof ListView);
    }

    @Test
    public void myCaiziInfoAsksForLoginThenOpensTheAccountPages() throws Exception {
        MyCaiziInfoActivity me = Robolectric.buildActivity(MyCaiziInfoActivity.class).setup().get();
        me.findViewById(R.id.LayoutMyorder).performClick();
        // Before login, the my-order row shows an alert instead of opening a page.
        assertEquals("您当前未登录，请先登录!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(UserLoginActivity.class.getName(), opens(me, R.id.btn_login));
        // The alert's login button starts the login screen for result with request code 100.
        assertEquals(100, shadowOf(me).getNextStartedActivityForResult().requestCode);

        Account account = TestBackend.login(ctx, "13800000000", "123456");
        LocalBroadcastManager.getInstance(me).sendBroadcast(new Intent("login_success"));
        shadowOf(Looper.getMainLooper()).idle();
        // On this screen the not-logged-in layout is still visible after login, while the name
        // field now carries the account's user name.
        assertEquals(View.VISIBLE, me.findViewById(R.id.layout_not_logined).getVisibility());
        assertEquals(account.getUserName(), ((TextView) me.findViewById(R.id.tv_accout_name)).getText().toString());
        assertEquals(UserAddressListActivity.class.getName(), opens(me, R.id.LayoutAddres));

        me.findViewById(R.id.btn_loginout).performClick();
        assertNull(new AccoutStroage(me).getAccount());
        // After logging out, the login button is visible again.
        assertEquals(View.VISIBLE, me.findViewById(R.id.btn_login).getVisibility());
    }
}
