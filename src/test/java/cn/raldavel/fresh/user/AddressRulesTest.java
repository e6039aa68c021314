/*
 * Checks the address screens' rules against a BackendServer started fresh for each test. It reuses
 * the Addresses helpers and the screen openers of AddressScreensTest. Results are read in three
 * places: row marks and toasts on screen, DefaultLoactionStroage locally, and the server's ids
 * through awaitIds. In the consignee list, four fixed rows come before the saved addresses. In the
 * order's list, one "add" row comes before them. Without login, only those fixed rows remain.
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

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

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

import cn.raldavel.fresh.TestBackend;
import cn.raldavel.fresh.user.db.DefaultLoactionStroage;
import cn.raldavel.fresh.user.db.MapLoactionStroage;
import server.BackendServer;

/** The rules of the address screens: one default, deleting the default, empty fields, not logged in. */
@RunWith(RobolectricTestRunner.class)
public class AddressRulesTest {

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

    /**
     * Builds the row at the position and returns the visibility of its selection mark.
     */
    private static int marked(ListView list, int position) {
        return row(list, position).findViewById(R.id.iv_selected).getVisibility();
    }

    @Test
    public void oneAddressIsTheDefault() throws Exception {
        login(app);
        // Three rows are the "add" row followed by addresses 1 and 2; clicking row 2 picks address
        // 2, and the screen finishes once that is done.
        SelectDefaultAddressActivity order = AddressScreensTest.selectDefault(app, 3);
        click(list(order, R.id.lv_history_Selectaddress), 2);
        TestBackend.idleUntil(order::isFinishing);

        // Six rows are four fixed rows plus the two saved addresses, so rows 4 and 5 are addresses
        // 1 and 2. Only address 2, just picked, is expected to carry the mark.
        ListView list = list(AddressScreensTest.consignee(app, 6), R.id.lv_history_address);
        assertEquals(View.GONE, marked(list, 4));
        assertEquals(View.VISIBLE, marked(list, 5));
        click(list, 4);
        // Clicking address 1 in the consignee list makes it the server's default again.
        awaitIds(app, "1*,2");
    }

    @Test
    public void deletingTheDefaultClearsTheStoredOne() throws Exception {
        login(app);
        UserAddressListActivity a = AddressScreensTest.addressList(app, 2);
        ListView list = list(a, R.id.listAddress);
        // Row 0 is address 1; setting it as default shows the toast and stores a default location
        // locally.
        click(list, 0);
        TestBackend.idleUntil(() -> "已设为默认地址".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(new DefaultLoactionStroage(app).getLocation());

        // Long-pressing row 0 asks for confirmation; the positive button deletes address 1, the
        // stored default.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 1);
        assertNull(new DefaultLoactionStroage(app).getLocation());
        // After the delete, the stored default is gone, the screen's result code is 602, and the
        // one remaining row carries the default mark.
        assertEquals(602, shadowOf(a).getResultCode());
        assertEquals("[默认]", AddressScreensTest.marks(list));
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        login(app);
        UserAddressActivity a = Robolectric.buildActivity(UserAddressActivity.class, new Intent(app, UserAddressActivity.class)).setup().get();
        String[] refusals = {"联系人不能为空!", "联系电话不能为空!", "详细地址不能为空!"};
        // Each pass leaves exactly one field empty: contact in pass 0, phone in pass 1. The
        // address is only spaces in every pass, so it counts as empty. The toasts thus show the
        // checks run contact, then phone, then address.
        for (int i = 0; i < 3; i++) {
            type(a, R.id.et_user_address_contacts, i == 0 ? "" : "李四");
            type(a, R.id.et_user_address_phone, i == 1 ? "" : "13900000000");
            type(a, R.id.et_user_address, "  ");
            a.findViewById(R.id.btnCommit).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(a.isFinishing());
        // The form stays open and the server still holds only addresses 1 and 2 with 1 as default,
        // so nothing was saved.
        awaitIds(app, "1*,2");

        // A map point with no address text leaves the map screen's address field empty, and
        // confirming it is refused.
        new MapLoactionStroage(app).setLocation("31.2304", "121.4737", null);
        SelectAmapActivity map = Robolectric.buildActivity(SelectAmapActivity.class).setup().get();
        assertEquals("", text(map, R.id.et_user_address));
        map.findViewById(R.id.btn_select_ok).performClick();
        assertEquals("地址不能为空!", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
    }

    @Test
    public void withoutLoginOnlyTheFixedRowsShowAndSavingAsksForLogin() throws Exception {
        ConsigneeAddressActivity consignee = Robolectric.buildActivity(ConsigneeAddressActivity.class).setup().get();
        // Not logged in: only the four fixed rows of the consignee list and the single "add" row
        // of the order's list remain.
        assertEquals(4, list(consignee, R.id.lv_history_address).getAdapter().getCount());
        SelectDefaultAddressActivity order = Robolectric.buildActivity(SelectDefaultAddressActivity.class).setup().get();
        assertEquals(1, list(order, R.id.lv_history_Selectaddress).getAdapter().getCount());

        UserAddressActivity form = Robolectric.buildActivity(UserAddressActivity.class).setup().get();
        // The form asks for login at once, with request code 202; a cancelled login result closes
        // the form.
        IntentForResult login = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(202, login.requestCode);
        shadowOf(form).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(form.isFinishing());
    }
}
