/*
 * Query for one page of products near a location: extends PageRequest with a category id and a
 * coordinate pair. Latitude and longitude are kept as unparsed strings, and categoryId is 0 when
 * never set.
 */
package cn.raldavel.fresh.common.service.product;

import cn.raldavel.fresh.common.service.common.PageRequest;

/**
 * 附近商品请求
 */
public class ProductNearbyRequest extends PageRequest {

    private int categoryId;   // 分类id
    private String latitude;   // 纬度
    private String longitude;   // 经度

    public ProductNearbyRequest() {
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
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
