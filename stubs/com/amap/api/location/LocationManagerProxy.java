/*
 * Stand-in for the AMap location SDK (a device SDK, not on Maven Central): only the members this
 * app calls. It hands on to android.location.LocationManager.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 定位入口：转交给系统的 LocationManager。
 * requestLocationUpdates 先把 GPS / 网络 / passive 中最新的上次位置在主线程交给监听，
 * 再向存在的这些 provider 登记更新，之后的新位置也转成 AMapLocation 交给监听。
 * 传入的 provider 名（如 "lbs"）不区分，总是用上面的系统 provider。
 */
public class LocationManagerProxy {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Forwarder> listeners = new HashMap<AMapLocationListener, Forwarder>();

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance,
            AMapLocationListener listener) {
        removeUpdates(listener);
        final Forwarder forwarder = new Forwarder(listener);
        listeners.put(listener, forwarder);
        if (locationManager == null) {
            return;
        }

        // 上次位置：取最新的一个
        Location last = null;
        for (String p : PROVIDERS) {
            try {
                Location l = locationManager.getLastKnownLocation(p);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            } catch (RuntimeException e) {
                // 没有这个 provider 或没有定位权限
            }
        }
        if (last != null) {
            final Location fix = last;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    forwarder.onLocationChanged(fix);
                }
            });
        }

        List<String> existing = new ArrayList<String>(locationManager.getAllProviders());
        for (String p : PROVIDERS) {
            if (existing.contains(p)) {
                try {
                    locationManager.requestLocationUpdates(p, minTime, minDistance, forwarder, Looper.getMainLooper());
                } catch (RuntimeException e) {
                    // 没有定位权限
                }
            }
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        Forwarder forwarder = listeners.remove(listener);
        if (forwarder != null) {
            forwarder.active = false;
            if (locationManager != null) {
                locationManager.removeUpdates(forwarder);
            }
        }
    }

    /**
     * 停止全部定位
     */
    public void destory() {
        for (AMapLocationListener l : new ArrayList<AMapLocationListener>(listeners.keySet())) {
            removeUpdates(l);
        }
    }

    /**
     * 地址：有 Geocoder 时反查，否则为 null。
     */
    private String findAddress(Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> list = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list == null || list.isEmpty()) {
                return null;
            }
            Address a = list.get(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                sb.append(a.getAddressLine(i));
            }
            return sb.length() > 0 ? sb.toString() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 把系统位置转成 AMapLocation 交给监听。
     */
    private class Forwarder implements LocationListener {
        private final AMapLocationListener target;
        volatile boolean active = true;

        Forwarder(AMapLocationListener target) {
            this.target = target;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!active || location == null) {
                return;
            }
            AMapLocation aLocation = new AMapLocation(location);
            aLocation.setAddress(findAddress(location));
            target.onLocationChanged(aLocation);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            target.onStatusChanged(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            target.onProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            target.onProviderDisabled(provider);
        }
    }
}
