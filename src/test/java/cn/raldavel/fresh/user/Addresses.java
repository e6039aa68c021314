/*
 * Static helpers shared by the address tests. They log in the seed user, start the network
 * location service, and run posted main-looper work. They open a screen and wait for its row
 * count, build and click list rows, and type into fields. They also record local broadcasts,
 * confirm result dialogs, and read the server's address list. Most actions are followed by idle()
 * so work they post runs before the caller checks anything. awaitIds turns the server's list into
 * a short id string with the default starred.
 */
package cn.raldavel.fresh.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.raldavel.fresh.TestBackend;
import cn.raldavel.fresh.common.service.Answer;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.address.AddressService;
import cn.raldavel.fresh.common.service.address.CustomerAddress;
import cn.raldavel.fresh.user.location.NetworkLocationService;

/** Helpers of the address tests (seed user 13800000000 has address 1, the default, and address 2). */
class Addresses {

    static void login(Context ctx) throws InterruptedException {
        // The seed account's phone and password, which own addresses 1 and 2.
        TestBackend.login(ctx, "13800000000", "123456");
    }

    static void startLocationService() {
        // Creating the service and then idling runs whatever it posts while starting, so later
        // location requests find it ready.
        Robolectric.buildService(NetworkLocationService.class).create();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent, int listId, int rows) throws InterruptedException {
        // Setup runs the full activity start; the rows come later, so this polls until the adapter
        // count equals rows.
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        ListView list = list(a, listId);
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == rows);
        return a;
    }

    static ListView list(Activity a, int listId) {
        return (ListView) a.findViewById(listId);
    }

    static Intent withAddId(Context ctx, Class<?> screen, String addId) {
        Bundle bundle = new Bundle();
        bundle.putString("add_id", addId);
        return new Intent(ctx, screen).putExtras(bundle);
    }

    static View row(ListView list, int position) {
        // Builds a new view for the position from the adapter instead of reading an on-screen
        // child, so each call returns a separate view bound to that position's data.
        return list.getAdapter().getView(position, null, list);
    }

    static void click(ListView list, int position) {
        // The position also serves as the item id; the idle afterwards runs work the click posted.
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static List<Intent> record(Context ctx, String action) {
        // The list keeps every intent with the action from registration on, so callers register
        // before the step that broadcasts.
        final List<Intent> seen = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                seen.add(intent);
            }
        }, new IntentFilter(action));
        return seen;
    }

    /** Waits for a dialog newer than the given one, checks its message and presses OK. */
    static void pressOk(AlertDialog before, String message) throws InterruptedException {
        TestBackend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // The dialog expected here reports an outcome; its message is checked before OK is
        // pressed, and the idle runs what OK posts.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static List<CustomerAddress> saved(Context ctx) throws InterruptedException {
        Answer<List<CustomerAddress>> answer = new Answer<List<CustomerAddress>>() {};
        // Asks the address service for the logged-in user's list and blocks on await for the
        // answer's result.
        ServiceUtils.getService(ctx, AddressService.class).list(answer);
        return answer.await().result;
    }

    /** Asks the stand-in until its address ids are as expected, the default starred: e.g. "1*,2". */
    static void awaitIds(Context ctx, String expected) throws InterruptedException {
        // Polls for up to 10 seconds; do-while fetches at least once, and the final string is
        // asserted, so a mismatch fails with both values shown.
        long deadline = System.currentTimeMillis() + 10000;
        String now;
        do {
            StringBuilder sb = new StringBuilder();
            for (CustomerAddress a : saved(ctx)) {
                // Ids are joined with commas in the server's order, with "*" after the default,
                // e.g. "1*,2".
                sb.append(sb.length() > 0 ? "," : "").append(a.getId()).append(a.isDefaultSet() ? "*" : "");
            }
            now = sb.toString();
        } while (!expected.equals(now) && System.currentTimeMillis() < deadline);
        assertEquals(expected, now);
    }
}
