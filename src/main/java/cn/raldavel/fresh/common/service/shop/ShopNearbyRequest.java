/*
 * Query for one page of shops near a location: extends PageRequest with an address, a string
 * coordinate pair, sort settings and a delivery condition. All six properties are stored exactly
 * as given, with no validation. Int fields default to 0 and string fields default to null when not
 * set.
 */
package cn.raldavel.fresh.common.service.shop;

import cn.raldavel.fresh.common.service.common.PageRequest;

/**
 * 附近店铺请求
 */
public class ShopNearbyRequest extends PageRequest {

    private String address;   // 地址
    private String latitude;   // 纬度
    private String longitude;   // 经度
    private String sort;   // 排序方式
    private int sortValue;   // 排序值
    private int deliveryInfo;   // 配送条件

    public ShopNearbyRequest() {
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

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public int getSortValue() {
        return sortValue;
    }

    public void setSortValue(int sortValue) {
        this.sortValue = sortValue;
    }

    public int getDeliveryInfo() {
        return deliveryInfo;
    }

    public void setDeliveryInfo(int deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }
}
