/*
 * Holds one delivery location, saved and read by xUtils DbUtils, which maps this class to a table
 * through @Table and each private field to a column of the same name. The class itself does
 * nothing to keep the table to a single row, so the code that saves it has to replace the old row
 * rather than add one.
 */
package cn.raldavel.fresh.common.ado;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 默认收货位置，表中只保留一条记录
 */
@Table(name = "default_location")
public class DefaultLocationRecord {

    /**
     * xUtils takes a field named id as the primary key, and because it is an int, treats it as
     * auto-increment, with the value assigned on insert.
     */
    private int id;   // 表id
    private String addressid;   // 收货地址id
    private String contactName;   // 联系人
    private String phone;   // 联系电话
    private String address;   // 地址
    /**
     * The coordinates are kept as text, so any numeric use must parse them and cope with null or
     * non-numeric values.
     */
    private String latitude;   // 纬度
    private String longitude;   // 经度
    /**
     * This is an int flag, not a boolean, and nothing here restricts which values it may hold.
     */
    private int isgps;   // 是否定位所得

    public DefaultLocationRecord() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddressid() {
        return addressid;
    }

    public void setAddressid(String addressid) {
        this.addressid = addressid;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public int getIsgps() {
        return isgps;
    }

    public void setIsgps(int isgps) {
        this.isgps = isgps;
    }
}
