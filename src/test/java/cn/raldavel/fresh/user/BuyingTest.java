package cn.raldavel.fresh.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.raldavel.fresh.TestBackend;
import cn.raldavel.fresh.common.shoppingcart.ShoppingCart;
import cn.raldavel.fresh.user.db.MapLoactionStroage;
import server.BackendServer;

/** Base of the tests of browsing and buying: the stand-in, a stored place, taps, drags, rows, login. */
abstract class BuyingTest {

    final Application app = RuntimeEnvironment.getApplication();
    final ShoppingCart cart = new ShoppingCart(app);
    BackendServer server;

    @Before
    public void start() throws Exception {
        server = TestBackend.start();
        // what the location service stores for a fix near the seed shops
        new MapLoactionStroage(app).setLocation("31.2304", "121.4737", "上海市黄浦区人民广场");
    }

    @After
    public void stop() throws Exception {
        TestBackend.stop(server);
    }

    /** Stops the stand-in and starts it again on its seed as change leaves it. */
    void restart(Consumer<JSONObject> change) throws Exception {
        server = TestBackend.restart(server, change);
    }

    <A extends Activity> A start(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }

    /** Runs pending work and a few frames, so that views are laid out. */
    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        TestBackend.idleUntil(condition);
        frame();
    }

    /** A finger lifted at a fraction of the view's width (the -/+ halves of a quantity control). */
    static void tap(View v, float fraction) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, v.getWidth() * fraction, 1, 0));
        frame();
    }

    /** Drags a pull-to-refresh view down (refresh) or up (load more) and lets go. */
    static void pull(ViewGroup refresh, boolean up) {
        float step = (up ? -1 : 1) * refresh.getHeight() / 3f, y = refresh.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), actions[i], 10, y + Math.min(i, 2) * step, 0));
        }
    }

    /** The row of a list whose view idName shows text, scrolled into view (null if none). */
    static View row(AdapterView<?> list, int idName, String text) {
        for (int p = -1; p < list.getCount(); p++) {
            if (p >= 0) {
                list.setSelection(p);
                frame();
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                View t = list.getChildAt(i).findViewById(idName);
                if (t != null && text.equals(((TextView) t).getText().toString())) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Logs the seed user in on the login screen a screen started; answers its result code. */
    int logInThrough(Intent login) throws InterruptedException {
        UserLoginActivity a = start(UserLoginActivity.class, login);
        ((TextView) a.findViewById(R.id.edit_username)).setText("13800000000");
        ((TextView) a.findViewById(R.id.edit_password)).setText("123456");
        a.findViewById(R.id.btn_login).performClick();
        idleUntil(a::isFinishing);
        return shadowOf(a).getResultCode();
    }
}
