/*
 * Stand-in for the AMap location SDK (a device SDK, not on Maven Central): only the members this
 * app calls.
 */
package com.amap.api.location;

import android.location.LocationListener;

/**
 * 定位监听
 */
public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
