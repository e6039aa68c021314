package cn.raldavel.fresh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

import cn.raldavel.fresh.common.R;
import cn.raldavel.fresh.common.account.LoginCallback;
import cn.raldavel.fresh.common.account.LoginService;
import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.service.ServiceCache;
import cn.raldavel.fresh.common.service.impl.OldServiceFactory;
import android.support.v4.content.LocalBroadcastManager;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.user.db.MapLoactionStroage;
import cn.raldavel.fresh.utils.AMapUtil;
import server.BackendServer;

/** Test helpers: the backend stand-in on the port of the app's host resource, login, waiting. */
public class TestBackend {

    public static int port() {
        return URI.create(RuntimeEnvironment.getApplication().getString(R.string.host)).getPort();
    }

    /**
     * Starts the stand-in with its seed data, on an app that forgets what earlier tests left in
     * static state: the LocalBroadcastManager singleton with their receivers, the location slot and
     * fix, and the service caches.
     */
    public static BackendServer start() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        MapLoactionStroage.mapLocationType = EnumConst.MapLocationType.CURRENT;
        AMapUtil.mapNetworkLocation = null;
        clearServiceCaches(RuntimeEnvironment.getApplication());
        return BackendServer.start(port());
    }

    /** Stops the stand-in and starts it again on its seed as change leaves it (in a file of its own). */
    public static BackendServer restart(BackendServer server, Consumer<JSONObject> change) throws Exception {
        server.stop();
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(BackendServer.seedPath()), StandardCharsets.UTF_8));
        change.accept(seed);
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toJSONString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("backend.seed", file.toString());
        try {
            return start();
        } finally {
            System.clearProperty("backend.seed");
        }
    }

    /**
     * Stops the stand-in once no thread runs the app's code any more (requests, image loads) and
     * what they posted has run: a late answer would otherwise reach the main looper while the next
     * test is being set up, before Robolectric has an application.
     */
    public static void stop(BackendServer server) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        } while (appThreadsBusy() && System.currentTimeMillis() < deadline);
        server.stop();
    }

    /** Whether another thread runs the app's code (a request, an image load) at this moment. */
    public static boolean appThreadsBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("cn.raldavel.") || frame.getClassName().startsWith("com.lidroid.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Idles the main looper until the condition holds (at most 10 s) and asserts it. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Logs in through the app's LoginService (the seed user is 13800000000 / 123456). */
    public static Account login(Context ctx, String phone, String password) throws InterruptedException {
        final Account[] done = new Account[1];
        new LoginService(ctx).login(phone, password, new LoginCallback() {
            public void loginSuccess(Account account) { done[0] = account; }
            public void loginFail(String reason) { throw new AssertionError(reason); }
        });
        idleUntil(() -> done[0] != null);
        return done[0];
    }

    /**
     * Forgets the answers of the @Cacheable services, as on a fresh start: the memory cache of
     * OldServiceFactory (static, so it outlives a test) and the cache files (<Service>_<key>).
     */
    public static void clearServiceCaches(Context ctx) throws Exception {
        Field cache = OldServiceFactory.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((ServiceCache) cache.get(null)).clearCache();
        File[] files = ctx.getExternalCacheDir().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().contains("Service_")) {
                files[i].delete();
            }
        }
    }
}
