/*
 * Runs a background service that requests network location fixes through the AMap proxy when it is
 * created and stops them when it is destroyed. Each fix is stored in the static
 * AMapUtil.mapNetworkLocation and in MapLoactionStroage as latitude, longitude and address
 * strings. After storing, it sends a local "location_success_action" broadcast. A receiver
 * registered for "location_action" restarts or stops updates depending on a string extra that
 * names a LocationActionType.
 */
package cn.raldavel.fresh.user.location;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.db.DefaultLoactionStroage;
import cn.raldavel.fresh.user.db.MapLoactionStroage;
import cn.raldavel.fresh.utils.AMapUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class NetworkLocationService extends Service implements AMapLocationListener {
    /**
     * Key of the intent string extra that the receiver parses as a LocationActionType name.
     */
    public static final String locationFilterName = "LocationActionType";
    protected DefaultLoactionStroage defalutLocationStroage;
    private MapLoactionStroage mapLoactionStroage;
    private LocalBroadcastManager localBroadcastManager;
    private LocationManagerProxy aMapLocManager = null;
    /**
     * Delay, in seconds, for the handler post in startLocation: 30 × 1000 = 30000 ms.
     */
    private final int secondNum = 30;
    protected MapLoactionStroage netLoactionStroage = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The broadcast manager and the storage are both set before startLocation, so the first
        // fix can be stored and broadcast.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        super.onCreate();
        mapLoactionStroage = new MapLoactionStroage(this);
        startLocation();
        Utils.registerNewReceiver(this, broadcastReceiver, "location_action");
    }

    private void startLocation() {
        // Removing any pending post first means repeated starts leave only one queued.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, secondNum * 1000);
        aMapLocManager = LocationManagerProxy.getInstance(getApplication());
        // Asks for "lbs" fixes at most every 60 000 ms, or after 15 m of movement, and delivers
        // them to this listener.
        aMapLocManager.requestLocationUpdates("lbs", 60 * 1000, 15, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocation();
        Utils.unregisterReceiver(this, broadcastReceiver);
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // The null check lets stop run twice, for example after a stop broadcast and then again in
        // onDestroy.
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(NetworkLocationService.this);
            aMapLocManager.destory();
        }
        // Clearing the reference makes the next stop skip removeUpdates and destory.
        aMapLocManager = null;
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Null fixes are ignored. Latitude and longitude are stored as decimal strings via
        // String.valueOf.
        if (aLocation != null) {
            AMapUtil.mapNetworkLocation = aLocation;
            mapLoactionStroage.setLocation(String.valueOf(aLocation.getLatitude()),
                    String.valueOf(aLocation.getLongitude()), aLocation.getAddress());
            Intent locationIntent = new Intent("location_success_action");
            localBroadcastManager.sendBroadcast(locationIntent);
        }
    }

    /**
     * 定位处理事件
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context content, Intent intent) {
            try {
                // A missing extra makes valueOf(null) throw NullPointerException, and an unknown
                // name throws IllegalArgumentException. Both are caught and logged by the outer
                // catch, and nothing else happens.
                EnumConst.LocationActionType locationActionType = EnumConst.LocationActionType
                        .valueOf(intent.getStringExtra(locationFilterName));
                if (locationActionType == EnumConst.LocationActionType.NETWORK_START_LOCATION) {
                    try {
                        // Stopping before starting destroys the old proxy and listener, so a
                        // repeated start request does not register twice.
                        stopLocation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startLocation();

                } else if (locationActionType == EnumConst.LocationActionType.NETWORK_STOP_LOCATION) {
                    stopLocation();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };
    /**
     * Created with the service, so it posts to the Looper of the thread that constructs the
     * service.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
        }

    };

}
