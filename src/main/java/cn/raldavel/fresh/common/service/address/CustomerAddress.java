/*
 * Address record sent to and returned by AddressService. It holds an id, a default flag, the
 * contact's name and phone, the address text, and latitude and longitude kept as strings. Every
 * string getter turns null into "", so readers of an address need no null checks. clone builds a
 * new object field by field, passing each string through CloneUtils.cloneString. The copy
 * constructor copies through the getters instead.
 */
package cn.raldavel.fresh.common.service.address;

import cn.raldavel.fresh.common.entity.CloneEntity;
import cn.raldavel.fresh.common.utils.CloneUtils;

import java.io.Serializable;

/**
 * 
* @Description: 地址实体
 */
public class CustomerAddress extends CloneEntity implements Serializable {
	
	/**
	 * Fixed serialization id, so Java serialization uses this value rather than one computed from
	 * the class shape.
	 */
	private static final long serialVersionUID = 8530746590266641969L;
	
	private long id;  	//地址id  
    private boolean defaultSet;   //是否为默认地址  
    private String contactName;  //联系人姓名 
    private String phone;   //联系人手机号  
    private String address;  //联系人地址
   
    /**
     * Latitude and longitude are kept as text, not numbers, and their getters return "" when
     * unset.
     */
    private String latitude; //纬度
    
    private String longitude;   //经度
    
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * Returns "" when no name is set; toString still prints the raw field, so it can show null.
	 */
	public String getContactName() {
		return contactName == null?"":contactName;
	}
	public void setContactName(String customerName) {
		this.contactName = customerName;
	}
	public String getPhone() {
		return phone == null?"":phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address == null?"":address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public boolean isDefaultSet() {
		return defaultSet;
	}
	public void setDefaultSet(boolean defaultSet) {
		this.defaultSet = defaultSet;
	}
    
    public String getLatitude() {
		return latitude == null?"":latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude == null?"":longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	@Override
	public String toString() {
		return "CustomerAddress [id=" + id + ", contactName=" + contactName
				+ ", phone=" + phone + ", address=" + address + ", defaultSet="
				+ defaultSet + ", latitude=" + latitude + ", longitude="
				+ longitude + "]";
	}
	
	/**
	 * Returns a CustomerAddress, so callers need no cast.
	 */
	@Override  
    public CustomerAddress clone(){  
		CustomerAddress address;
    	if(this != null){
    		// Primitives are copied directly, while each string field is read raw and passed
    		// through CloneUtils.cloneString.
    		address = new CustomerAddress(); 
    		address.setAddress(CloneUtils.cloneString(this.address));
    		address.setContactName(CloneUtils.cloneString(this.contactName));
    		address.setDefaultSet(this.defaultSet);
    		address.setId(this.id); //地址id
    		address.setLatitude(CloneUtils.cloneString(this.latitude));
    		address.setLongitude(CloneUtils.cloneString(this.longitude));
    		address.setPhone(CloneUtils.cloneString(this.phone));
    	}else{
    		address = null;
    	}
       return address;  
    }
	public CustomerAddress() {
		super();
	}
	/**
	 * Copies through the getters, so a null string in the source becomes "" here. For example, a
	 * source with contactName null yields a copy with contactName "", while clone passes the raw
	 * null to cloneString. A null argument throws NullPointerException.
	 */
	public CustomerAddress(CustomerAddress caddress) {
		super();
		this.address = caddress.getAddress();
		this.contactName = caddress.getContactName();
		this.latitude = caddress.getLatitude();
		this.longitude = caddress.getLongitude();
		this.phone = caddress.getPhone();
		this.id = caddress.getId();
		this.defaultSet = caddress.isDefaultSet();
	}
	
}
