/*
 * Stand-in for the AMap location SDK (a device SDK, not on Maven Central): only the members this
 * app calls. A fix is an android.location.Location plus an address.
 */
package com.amap.api.location;

import android.location.Location;

/**
 * 定位结果
 */
public class AMapLocation extends Location {

    private String address;

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    /**
     * 地址，没有时为 null
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
