/*
 * Holds one row of the address list, filled by UserAddressListActivity from a CustomerAddress. It
 * is a plain mutable holder with no checks; a new item has id 0, null strings and false.
 */
package cn.raldavel.fresh.user.entity;

/**
 * 地址列表项
 */
public class AddressItem {

    private long addressId;   // 地址id
    private String userName;   // 联系人
    private String strMobile;   // 手机号
    private String strAddress;   // 地址
    /**
     * Copied from the address at load time, so after a tap it changes only when the list reloads.
     */
    private boolean defaultAddress;   // 是否默认地址

    public AddressItem() {
    }

    public long getAddressId() {
        return addressId;
    }

    public void setAddressId(long addressId) {
        this.addressId = addressId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStrMobile() {
        return strMobile;
    }

    public void setStrMobile(String strMobile) {
        this.strMobile = strMobile;
    }

    public String getStrAddress() {
        return strAddress;
    }

    public void setStrAddress(String strAddress) {
        this.strAddress = strAddress;
    }

    public boolean isDefaultAddress() {
        return defaultAddress;
    }

    public void setDefaultAddress(boolean defaultAddress) {
        this.defaultAddress = defaultAddress;
    }
}
