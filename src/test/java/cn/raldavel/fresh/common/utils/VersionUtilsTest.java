/*
 * Checks the app-version prompt against the version JSON that the test's BackendServer serves.
 * Service caches are cleared before and after each test, and publish clears them again after
 * changing the served values. This way each VersionUtils.check reads the current answer rather
 * than one stored by an earlier check. The tests cover the home screen offering a newer version
 * that opens its download address, a same-version check that shows nothing, an optional prompt
 * that can be declined, and a forced prompt that cannot be dismissed.
 */
package cn.raldavel.fresh.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.raldavel.fresh.TestBackend;
import cn.raldavel.fresh.user.HomeIndexActivity;
import cn.raldavel.fresh.user.db.MapLoactionStroage;
import server.BackendServer;

/** The version check against the stand-in's app version (by default the app's own: 2102, not forced). */
@RunWith(RobolectricTestRunner.class)
public class VersionUtilsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = TestBackend.start();
        TestBackend.clearServiceCaches(ctx);
    }

    @After
    public void stop() throws Exception {
        TestBackend.stop(server);
        TestBackend.clearServiceCaches(ctx);
    }

    /**
     * Changes the served versionCode and forceUpdate in place; clearing the caches makes the next
     * check fetch them.
     */
    private void publish(int versionCode, boolean forced) throws Exception {
        server.appVersion().put("versionCode", versionCode);
        server.appVersion().put("forceUpdate", forced);
        TestBackend.clearServiceCaches(ctx);
    }

    /**
     * Polls until the latest dialog differs from before. Null waits for the first dialog; passing
     * an earlier dialog waits for a newer one.
     */
    private static AlertDialog awaitDialog(final AlertDialog before) throws Exception {
        TestBackend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The served url is a path, so the expected download address prefixes it with the loopback
     * host and the server's port.
     */
    private String downloadUrl() {
        return "http://127.0.0.1:" + server.getPort() + server.appVersion().getString("url");
    }

    @Test
    public void homeScreenOffersANewerVersion() throws Exception {
        // 2103 is one above the default code, so the home screen's check should find a newer,
        // optional version.
        publish(2103, false);
        // With a stored location, the home screen has no reason to raise its location-error alert,
        // so the first dialog awaited is the update prompt.
        new MapLoactionStroage(ctx).setLocation("31.2304", "121.4737", "人民广场");
        HomeIndexActivity home = Robolectric.buildActivity(HomeIndexActivity.class).setup().get();
        AlertDialog dialog = awaitDialog(null);
        assertEquals("是否立刻更新？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the prompt is expected to open the download address with an ACTION_VIEW
        // intent from the home screen.
        Intent download = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(downloadUrl(), download.getDataString());
    }

    @Test
    public void anOptionalUpdateCanBeDeclinedButAForcedOneStaysOpen() throws Exception {
        // A bare Activity hosts the checks, so every dialog seen comes from VersionUtils alone.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // the same version: no dialog (the answer has come once its cache file is written)
        VersionUtils.check(EnumConst.AppType.CUSTOMER, host);
        final File answered = new File(ctx.getExternalCacheDir(), "VersionService_customerAppVersion");
        TestBackend.idleUntil(answered::exists);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // After the same-version check no dialog exists yet, so awaitDialog(null) waits for the
        // first one.
        publish(2103, false);
        VersionUtils.check(EnumConst.AppType.CUSTOMER, host);
        AlertDialog optional = awaitDialog(null);
        assertTrue(shadowOf(optional).isCancelable());
        optional.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(optional.isShowing());
        // Declining closes the optional prompt and starts no download.
        assertNull(shadowOf(host).getNextStartedActivity());

        publish(2104, true);
        VersionUtils.check(EnumConst.AppType.CUSTOMER, host);
        // The optional dialog is still the latest one, so it is passed in to wait for the forced
        // prompt that follows.
        AlertDialog forced = awaitDialog(optional);
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // The decor view is kept so the test can show, after back and the positive button, that
        // the forced dialog's window is still attached.
        View window = forced.getWindow().getDecorView();
        forced.onBackPressed();
        forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(downloadUrl(), shadowOf(host).getNextStartedActivity().getDataString());
        // Starting the download leaves the forced prompt on screen.
        assertTrue(window.isAttachedToWindow());
    }
}
