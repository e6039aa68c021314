/*
 * Stores a map position with its address text under a numeric type code, in a table that xUtils
 * maps to this class. Each row is found by type rather than by id, so writers should update the
 * row for an existing type instead of inserting a second one.
 */
package cn.raldavel.fresh.common.ado;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 地图位置记录，每种类型一条
 */
@Table(name = "map_location")
public class MapLocationRecord {

    private int id;   // 表id
    /**
     * This holds the type's int code, not the enum, so reading it back needs a lookup from code to
     * type.
     */
    private int type;   // 位置类型 EnumConst.MapLocationType.getCode()
    /**
     * The coordinates are text and must be parsed before any numeric use.
     */
    private String latitude;   // 纬度
    private String longitude;   // 经度
    private String address;   // 地址

    public MapLocationRecord() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
