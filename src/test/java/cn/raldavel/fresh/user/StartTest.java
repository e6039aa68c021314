/*
 * Runs the app from the splash screen to the home screen's nearby-shop list, using a simulated
 * network location and a fresh BackendServer for each test. The splash starts
 * NetworkLocationService, which the test creates itself, and then hands over to HomeActivity after
 * a delay. The shop list arrives from the backend, so the test waits for it in real time.
 */
package cn.raldavel.fresh.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.raldavel.fresh.common.response.ShopResponses;
import cn.raldavel.fresh.user.location.NetworkLocationService;
import cn.raldavel.fresh.TestBackend;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void stop() throws Exception {
        TestBackend.stop(server);
    }

    /** Gives the device a network fix near the stand-in's shops. */
    static void locate(Context ctx, double latitude, double longitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled before the fix is simulated on the shadow
        // LocationManager.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
    }

    @Test
    public void splashHandsOnToHomeWhoseFirstTabListsNearbyShops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        locate(app, 31.2304, 121.4737);
        StartMainActivity splash = Robolectric.buildActivity(StartMainActivity.class).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NetworkLocationService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records services that are started, so the service is built and created
        // here to run its onCreate.
        Robolectric.buildService(NetworkLocationService.class, service).create();

        // Advances the main looper's clock by 2800 ms, which is long enough for the splash's
        // delayed hand-over to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // The shop list lives in a child activity that HomeActivity keeps in its
        // LocalActivityManager under the id HomeIndexActivity.
        HomeIndexActivity index = (HomeIndexActivity) home.getLocalActivityManager().getActivity("HomeIndexActivity");
        ListView shops = (ListView) index.findViewById(R.id.listViewShop);
        long deadline = System.currentTimeMillis() + 10000;
        // The backend answers on other threads, so real time has to pass: each round sleeps 10 ms
        // and then runs whatever has reached the main looper, for up to 10 s.
        while ((shops.getAdapter() == null || shops.getAdapter().getCount() == 0) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shops.getAdapter().getCount() > 0);
        ShopResponses nearest = (ShopResponses) shops.getAdapter().getItem(0);
        // The nearest shop's distance is given in metres and ends in m; on failure, the message
        // shows the actual text.
        assertTrue(nearest.getDistance(), nearest.getDistance().endsWith("m"));
    }
}
