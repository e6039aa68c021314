/*
 * Checks under Robolectric that NetworkLocationService stores each network fix through
 * MapLoactionStroage, counts it with a "location_success_action" local broadcast and mirrors it in
 * AMapUtil.mapNetworkLocation. It also checks that "location_action" broadcasts carrying a
 * LocationActionType pause and resume that work. locate feeds a fix to the shadow LocationManager,
 * and storedLatitude can send a command before reading the store; both drain the main looper,
 * because fixes and broadcasts are delivered there.
 */
package cn.raldavel.fresh.user.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.raldavel.fresh.TestBackend;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.user.db.MapLoactionStroage;
import cn.raldavel.fresh.utils.AMapUtil;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkLocationServiceTest {

    private BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalBroadcastManager broadcasts;
    /**
     * Number of location_success_action broadcasts heard; it is a field because the anonymous
     * receiver cannot assign a local variable of the test.
     */
    private int fixes;

    @Before
    public void start() throws Exception {
        // Each test gets its own server, and stop runs even when the test fails, so the next test
        // starts from a new one.
        server = TestBackend.start();
        broadcasts = LocalBroadcastManager.getInstance(app);
    }

    @After
    public void stop() throws Exception {
        TestBackend.stop(server);
    }

    private void locate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time and the network provider is enabled before it
        // is simulated, so it counts as the newest network location.
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        // Runs what is queued on the main looper so listeners registered there have seen the fix
        // before the test reads anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String storedLatitude(EnumConst.LocationActionType ask) {
        if (ask != null) {
            // The extra carries the constant's name, for example "NETWORK_STOP_LOCATION"; with
            // null no command is sent and the call only drains the looper and reads.
            broadcasts.sendBroadcast(new Intent("location_action").putExtra("LocationActionType", ask.name()));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The latitude comes back as text, so a fix at 31.2400 reads as "31.24", the shortest
        // string form of that double.
        return new MapLoactionStroage(app).getLocation().getLatitude();
    }

    @Test
    public void storesEachFixTellsTheScreensAndAnswersStartAndStop() {
        broadcasts.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                fixes++;
            }
        }, new IntentFilter("location_success_action"));
        // The fix is simulated before the service is created, so it is already the last known
        // location when the service starts.
        locate(31.2304, 121.4737);

        // started at launch: the last fix is stored at once
        Robolectric.buildService(NetworkLocationService.class).create();
        assertEquals("31.2304", storedLatitude(null));
        assertEquals(1, fixes);
        // A double is compared with a tolerance of 1e-9 so rounding in the stored value cannot
        // fail the check.
        assertEquals(121.4737, AMapUtil.mapNetworkLocation.getLongitude(), 1e-9);

        // stopped: a move is not taken; started again: it is stored and announced
        assertEquals("31.2304", storedLatitude(EnumConst.LocationActionType.NETWORK_STOP_LOCATION));
        // While stopped, this move leaves both the count at 1 and the stored latitude at 31.2304.
        locate(31.2400, 121.4800);
        assertEquals(1, fixes);
        assertEquals("31.24", storedLatitude(EnumConst.LocationActionType.NETWORK_START_LOCATION));
        assertEquals(2, fixes);
    }
}
