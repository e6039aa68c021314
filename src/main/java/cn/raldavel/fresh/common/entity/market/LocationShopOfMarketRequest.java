/*
 * Extends the paged shop-by-company request with a latitude and a longitude, so one object carries
 * beginRow, pageSize, companyId and a position.
 */
package cn.raldavel.fresh.common.entity.market;

/**
 * 按位置查询厂家店铺
 */
public class LocationShopOfMarketRequest extends ShopOfMarketRequest {

    /**
     * Coordinates are kept as Strings, so they must be parsed before any distance math.
     */
    private String latitude;   // 纬度
    private String longitude;   // 经度

    public LocationShopOfMarketRequest() {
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
