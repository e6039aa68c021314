/*
 * Walks each address and location screen through its jobs against a BackendServer started fresh
 * for each test. The screen openers below wait until a list holds the expected row count, because
 * rows arrive asynchronously. They are also used by AddressRulesTest. Choices are checked in three
 * places: result codes and started intents, the locally stored default and map locations, and the
 * server's ids through awaitIds. Local broadcasts recorded with record() show which screens were
 * told of a change. AmapScreen is a minimal subclass of the map base used to check what that base
 * provides.
 */
package cn.raldavel.fresh.user;

import static cn.raldavel.fresh.user.Addresses.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.raldavel.fresh.user.BuyingTest.text;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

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

import com.lidroid.xutils.view.annotation.ViewInject;

import cn.raldavel.fresh.TestBackend;
import cn.raldavel.fresh.common.ado.DefaultLocationRecord;
import cn.raldavel.fresh.common.service.address.CustomerAddress;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.db.DefaultLoactionStroage;
import cn.raldavel.fresh.user.db.MapLoactionStroage;
import server.BackendServer;

/** One test per job of the address and location screens. */
@RunWith(RobolectricTestRunner.class)
public class AddressScreensTest {

    private BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void stop() throws Exception {
        TestBackend.stop(server);
    }

    /** As the home's address bar opens it: rows 0-3 are fixed, the saved addresses follow. */
    static ConsigneeAddressActivity consignee(Application app, int rows) throws InterruptedException {
        // Waits for the given row count: four fixed rows plus the saved addresses, so 6 when the
        // seed user is logged in and 4 when logged out.
        return open(ConsigneeAddressActivity.class, new Intent(app, ConsigneeAddressActivity.class), R.id.lv_history_address, rows);
    }

    /** As ConfirmOrderActivity opens it (with its default's "add_id"): row 0 is "add". */
    static SelectDefaultAddressActivity selectDefault(Application app, int rows) throws InterruptedException {
        // The "add_id" of address 1 is passed as the current default; three rows are the "add" row
        // and addresses 1 and 2.
        return open(SelectDefaultAddressActivity.class, withAddId(app, SelectDefaultAddressActivity.class, "1"),
                R.id.lv_history_Selectaddress, rows);
    }

    /** As the profile's 地址管理 opens it. */
    static UserAddressListActivity addressList(Application app, int rows) throws InterruptedException {
        // This list has no fixed rows, so the count is just the saved addresses.
        return open(UserAddressListActivity.class, new Intent(app, UserAddressListActivity.class), R.id.listAddress, rows);
    }

    /** The "[默认]" marks of the address list's rows. */
    static String marks(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Unmarked rows add an empty string, so "[默认]," means the first of two rows is marked
            // and the second is not.
            sb.append(i > 0 ? "," : "").append(((TextView) row(list, i).findViewById(R.id.textView4)).getText());
        }
        return sb.toString();
    }

    @Test
    public void consigneeAddressChoosesTheCurrentPositionAMapPointANewOrASavedAddress() throws Exception {
        login(app);
        // The fix and the running location service let row 0's "current position" be resolved.
        StartTest.locate(app, 31.2304, 121.4737);
        startLocationService();
        HomeIndexActivity home = Robolectric.buildActivity(HomeIndexActivity.class).setup().get();
        // Recording starts before any choice, so every "Selectamprefresh" broadcast after that
        // point is counted.
        List<Intent> refreshes = record(app, "Selectamprefresh");

        // current position: the service is asked for a fix; once stored the screens are told
        ConsigneeAddressActivity a = consignee(app, 6);
        List<Intent> asks = record(app, "location_action");
        // Row 0 asks the location service for a network fix and finishes once the result is
        // stored; exactly one refresh broadcast follows.
        click(list(a, R.id.lv_history_address), 0);
        TestBackend.idleUntil(a::isFinishing);
        assertEquals("NETWORK_START_LOCATION", asks.get(0).getStringExtra("LocationActionType"));
        assertEquals(1, refreshes.size());

        a = consignee(app, 6);
        // Row 1 opens the map picker and closes the list.
        click(list(a, R.id.lv_history_address), 1);
        assertEquals(SelectAmapActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        a = consignee(app, 6);
        // Row 2 opens the new-address form for result with request code 601.
        click(list(a, R.id.lv_history_address), 2);
        IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(UserAddressActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(601, add.requestCode);

        // saved address 2 becomes the default delivery location
        a = consignee(app, 6);
        click(list(a, R.id.lv_history_address), 5);
        // Row 5 is saved address 2. Choosing it sets result 102 and broadcasts a refresh with
        // "Isdefault" set to "True". It stores address 2 as the default, updates the home screen's
        // address bar, and makes 2 the server's default.
        assertEquals(102, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        assertEquals("True", refreshes.get(refreshes.size() - 1).getStringExtra("Isdefault"));
        DefaultLocationRecord picked = new DefaultLoactionStroage(app).getLocation();
        assertEquals("2", picked.getAddressid());
        TestBackend.idleUntil(() -> picked.getAddress().equals(text(home, R.id.textAddress)));
        awaitIds(app, "1,2*");
    }

    @Test
    public void consigneeAddressEditModeEditsAndDeletesTheDefault() throws Exception {
        login(app);
        // Stores address 1 as the chosen default and marks the map location SELECTED, so the
        // delete below can be shown to clear both.
        DefaultLocationRecord chosen = new DefaultLocationRecord();
        chosen.setAddressid("1");
        new DefaultLoactionStroage(app).setLocation(chosen);
        MapLoactionStroage.mapLocationType = EnumConst.MapLocationType.SELECTED;
        ConsigneeAddressActivity a = consignee(app, 6);
        ListView list = list(a, R.id.lv_history_address);

        // btnRight turns on edit mode. Row 5's edit icon opens the form for address 2 with request
        // code 601, and a 600 result turns edit mode off again, hiding the icon.
        a.findViewById(R.id.btnRight).performClick();
        row(list, 5).findViewById(R.id.ivEdit).performClick();
        IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("2", edit.intent.getStringExtra("add_id"));
        assertEquals(601, edit.requestCode);
        shadowOf(a).receiveResult(edit.intent, 600, null);
        assertEquals(View.GONE, row(list, 5).findViewById(R.id.ivEdit).getVisibility());

        a.findViewById(R.id.btnRight).performClick();
        // Row 4 is address 1, the default. The argument is the newest dialog just after the click,
        // so pressOk waits for the newer one that reports the deletion.
        row(list, 4).findViewById(R.id.ivDelete).performClick();
        pressOk(ShadowAlertDialog.getLatestAlertDialog(), "删除成功");
        // Deleting the default returns result 100, clears the stored default and puts the map
        // location back to CURRENT.
        assertEquals(100, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        assertNull(new DefaultLoactionStroage(app).getLocation());
        assertEquals(EnumConst.MapLocationType.CURRENT, MapLoactionStroage.mapLocationType);
        awaitIds(app, "2*");
    }

    @Test
    public void selectDefaultAddressPicksTheOrdersConsigneeAndManagesTheList() throws Exception {
        login(app);
        SelectDefaultAddressActivity a = selectDefault(app, 3);
        // Row 0 of the order's list is "add", which opens the form for result with 601.
        click(list(a, R.id.lv_history_Selectaddress), 0);
        assertEquals(601, shadowOf(a).getNextStartedActivityForResult().requestCode);

        // Row 2 is address 2; picking it returns 600, stores it as default and makes it the
        // server's default.
        click(list(a, R.id.lv_history_Selectaddress), 2);
        TestBackend.idleUntil(a::isFinishing);
        assertEquals(600, shadowOf(a).getResultCode());
        assertEquals("2", new DefaultLoactionStroage(app).getLocation().getAddressid());
        awaitIds(app, "1,2*");

        a = selectDefault(app, 3);
        ListView list = list(a, R.id.lv_history_Selectaddress);
        a.findViewById(R.id.btnRight).performClick();
        // In edit mode, row 2's edit icon passes address 2's id. Row 1's delete removes address 1,
        // leaving the "add" row and address 2.
        row(list, 2).findViewById(R.id.ivEdit).performClick();
        IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("2", edit.intent.getStringExtra("add_id"));
        assertEquals(601, edit.requestCode);
        row(list, 1).findViewById(R.id.ivDelete).performClick();
        pressOk(ShadowAlertDialog.getLatestAlertDialog(), "删除成功");
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 2);
        awaitIds(app, "2*");
        // Going back after the changes still returns 600.
        a.findViewById(R.id.ivBack).performClick();
        assertEquals(600, shadowOf(a).getResultCode());
    }

    @Test
    public void userAddressAddsAndEditsAnAddress() throws Exception {
        login(app);
        // The stored map point supplies the new address's coordinates; its latitude is expected on
        // the saved address.
        new MapLoactionStroage(app).setLocation("31.2304", "121.4737", "人民广场");
        UserAddressActivity a = Robolectric.buildActivity(UserAddressActivity.class, new Intent(app, UserAddressActivity.class)).setup().get();
        type(a, R.id.et_user_address_contacts, "李四");
        type(a, R.id.et_user_address_phone, "13900000000");
        type(a, R.id.et_user_address, "上海市黄浦区人民大道1号");
        a.findViewById(R.id.btnCommit).performClick();
        TestBackend.idleUntil(a::isFinishing);
        assertEquals(600, shadowOf(a).getResultCode());
        // The new address comes third in the server's list and is not made the default.
        CustomerAddress added = saved(app).get(2);
        assertEquals("李四", added.getContactName());
        assertEquals("31.2304", added.getLatitude());
        assertFalse(added.isDefaultSet());

        a = Robolectric.buildActivity(UserAddressActivity.class, withAddId(app, UserAddressActivity.class, "2")).setup().get();
        UserAddressActivity form = a;
        // Editing address 2 loads its saved fields first, so the test waits for its contact name
        // before changing the address text.
        TestBackend.idleUntil(() -> "张三".equals(text(form, R.id.et_user_address_contacts)));
        type(a, R.id.et_user_address, "上海市黄浦区淮海中路200号1202室");
        a.findViewById(R.id.btnCommit).performClick();
        TestBackend.idleUntil(a::isFinishing);
        assertEquals(600, shadowOf(a).getResultCode());
        CustomerAddress edited = saved(app).get(1);
        assertEquals("上海市黄浦区淮海中路200号1202室", edited.getAddress());
        // The saved latitude is expected to be 31.2230, not the 31.2304 of the map point stored
        // above.
        assertEquals("31.2230", edited.getLatitude());
    }

    @Test
    public void userAddressListSetsTheDefaultEditsAndDeletes() throws Exception {
        login(app);
        UserAddressListActivity a = addressList(app, 2);
        ListView list = list(a, R.id.listAddress);
        // Address 1 is marked as default, address 2 is not.
        assertEquals("[默认],", marks(list));

        // Clicking row 1 makes address 2 the default: the marks move, the result is 602, the toast
        // shows and the stored default becomes 2.
        click(list, 1);
        TestBackend.idleUntil(() -> ",[默认]".equals(marks(list)));
        assertEquals(602, shadowOf(a).getResultCode());
        assertEquals("已设为默认地址", ShadowToast.getTextOfLatestToast());
        assertEquals("2", new DefaultLoactionStroage(app).getLocation().getAddressid());

        // Row 0's button2 opens the form for editing address 1.
        row(list, 0).findViewById(R.id.button2).performClick();
        assertEquals("1", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("add_id"));

        // Long-press and confirm delete address 1, leaving only address 2 as the server's default.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 1);
        awaitIds(app, "2*");

        // btn_add opens the new-address form with request code 601.
        a.findViewById(R.id.btn_add).performClick();
        assertEquals(601, shadowOf(a).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void selectAmapConfirmsAPointThatStartsAtTheCurrentFixAndTellsTheScreens() throws Exception {
        startLocationService();
        HomeIndexActivity home = Robolectric.buildActivity(HomeIndexActivity.class).setup().get();
        // no fix yet: the home sends the user to the map
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("亲  定位错误 请重新地图选址！", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectAmapActivity.class.getName(), pick.getComponent().getClassName());

        // Recording starts before the map screen opens, so its single request for a fix is
        // counted.
        List<Intent> asks = record(app, "location_action");
        SelectAmapActivity a = Robolectric.buildActivity(SelectAmapActivity.class, pick).setup().get();
        assertEquals("正在定位...", text(a, R.id.map_View));
        assertEquals(1, asks.size());
        // Once a fix arrives, the map text shows its latitude.
        StartTest.locate(app, 31.2304, 121.4737);
        TestBackend.idleUntil(() -> text(a, R.id.map_View).contains("31.2304"));
        type(a, R.id.et_user_address, "人民广场");
        // Confirming a typed address closes the map, marks the location SELECTED and stores the
        // typed address.
        a.findViewById(R.id.btn_select_ok).performClick();
        assertTrue(a.isFinishing());
        assertEquals(EnumConst.MapLocationType.SELECTED, MapLoactionStroage.mapLocationType);
        assertEquals("人民广场", new MapLoactionStroage(app).getLocation().getAddress());

        ListView shops = (ListView) home.findViewById(R.id.listViewShop);
        // The home screen then shows the picked address and loads shops for it.
        TestBackend.idleUntil(() -> "人民广场".equals(text(home, R.id.textAddress)) && shops.getAdapter().getCount() > 0);
    }

    /** A screen on the base, as NearbyShopListActivity is (the nearby layouts belong to their own area). */
    public static class AmapScreen extends AmapActivity {
        /**
         * Filled by the view injection of the base class from the layout set in initContentView;
         * the test checks that it is non-null.
         */
        @ViewInject(R.id.lv_history_address)
        ListView list;

        @Override
        protected void initContentView() {
            setContentView(R.layout.consignee_address);
        }
    }

    @Test
    public void amapActivityGivesItsScreensLayoutInjectionStoragesAndTheLocationReceiver() throws Exception {
        // The fix is stored before the screen opens, so its network location storage has a
        // location at once.
        StartTest.locate(app, 31.2304, 121.4737);
        startLocationService();
        AmapScreen s = Robolectric.buildActivity(AmapScreen.class).setup().get();
        assertNotNull(s.list);
        assertNotNull(s.accountStroage);
        assertNotNull(s.defalutLocationStroage);
        assertNotNull(s.netLoactionStroage.getLocation());

        // logging out clears the stored locations; the screen asks the service for a new fix
        Utils.clearOldInfo(s, LocalBroadcastManager.getInstance(s), true, true, true);
        // Read right after the call, before any new fix can arrive.
        assertNull(s.netLoactionStroage.getLocation());
        TestBackend.idleUntil(() -> s.netLoactionStroage.getLocation() != null);
    }
}
