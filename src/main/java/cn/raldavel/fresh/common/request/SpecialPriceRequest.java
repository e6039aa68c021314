/*
 * Adds an address and a position to the paging fields for nearby special-price queries, the same
 * location fields as HomePageRequest but without a sort key.
 */
package cn.raldavel.fresh.common.request;

import cn.raldavel.fresh.common.service.common.PageRequest;

/**
 * 附近特价商品请求
 */
public class SpecialPriceRequest extends PageRequest {

    private String address;   // 地址
    /**
     * Coordinates are Strings and must be parsed before any numeric use.
     */
    private String latitude;   // 纬度
    private String longitude;   // 经度

    public SpecialPriceRequest() {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
