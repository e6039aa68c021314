/*
 * Checks what the app sends to a BackendServer started fresh for each test through TestBackend, so
 * its usedLogs and crashLogs lists start empty. One test sets up StartMainActivity and expects a
 * single app-used log. The other lets a thread die with an uncaught exception and expects
 * crash.log in the app's temp directory. After the next screen is created and the main looper is
 * advanced, that file is expected to be uploaded as a crash log and then deleted.
 */
package cn.raldavel.fresh.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.raldavel.fresh.TestBackend;
import cn.raldavel.fresh.user.ShopHomeActivity;
import cn.raldavel.fresh.user.StartMainActivity;
import server.BackendServer;

/** What the app reports to its server: the app-used log at start and, at a later start, a crash. */
@RunWith(RobolectricTestRunner.class)
public class AppLogTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void stop() throws Exception {
        // Stops the server each test started, so the next test's server begins with no logs.
        TestBackend.stop(server);
    }

    @Test
    public void startLogsTheAppUse() throws Exception {
        Robolectric.buildActivity(StartMainActivity.class).setup();
        // The upload happens off the test thread, so the test polls until exactly one log has
        // arrived rather than reading the list at once.
        TestBackend.idleUntil(() -> server.usedLogs().size() == 1);
        JSONObject log = server.usedLogs().get(0);
        assertEquals("Start", log.getString("actionType"));
        assertEquals("CUSTOMER", log.getString("appType"));
        assertEquals("2.1.2", log.getString("appVersion"));
    }

    @Test
    public void anUncaughtExceptionIsUploadedSomeSecondsAfterTheNextStartAndThenRemoved() throws Exception {
        // The start screen is set up before the crash, so the crash file is only expected to
        // appear once the app has started.
        Robolectric.buildActivity(StartMainActivity.class).setup();
        Thread crashing = new Thread(() -> { throw new IllegalStateException("测试"); });
        crashing.start();
        // join waits until the thread has died and its uncaught-exception handling has run, so the
        // file check below does not race it.
        crashing.join();
        File crash = new File(FileUtils.getTempDir(ctx), "crash.log");
        assertTrue(crash.isFile());

        Robolectric.buildActivity(ShopHomeActivity.class).create();
        // Advances the main looper's clock by 11 seconds, enough for an upload that is scheduled
        // some seconds after the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        TestBackend.idleUntil(() -> server.crashLogs().size() == 1);
        JSONObject log = server.crashLogs().get(0);
        assertEquals("CUSTOMER", log.getString("appType"));
        // The uploaded content begins with the exception's class and message, followed by its
        // first stack frame on a tab-indented line.
        assertTrue(log.getString("content").startsWith("java.lang.IllegalStateException: 测试\n\tat "));
        // Removal follows the upload, so the test polls for the file to disappear.
        TestBackend.idleUntil(() -> !crash.exists());
    }
}
