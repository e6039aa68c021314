/*
 * A plain data holder for one entry of the product list menu. It holds a menu id and name, product
 * name, type, price, unit and monthly sales, and two boolean flags. It has no logic beyond getters
 * and setters. Price, unit and sales are kept as strings, so any formatting or parsing happens in
 * the code that fills or reads them.
 */
package cn.raldavel.fresh.user.entity;

/**
 * 商品列表菜单Item。
 */
public class ShopProductListMenuItem {  
	/**
	 * Stays 0 until setMenuId is called.
	 */
	private long menuId;                // 菜单项 Id 
	private String menuName;            // 菜单项名称
	private String greensName;          // 商品名称
	private String greensType;          // 商品类型
	/**
	 * Held as text, not a number, so nothing here checks or converts the price.
	 */
	private String greensPric;          // 商品价格
	private String greensUnit;          // 商品单位
	private String greensSellNum;       // 商品月销售量
	/**
	 * Defaults to false and is changed only through setHigh.
	 */
	private boolean high;
	private boolean No1;                // 是否为第一条
	public long getMenuId() {
		return menuId;
	}
	public void setMenuId(long menuId) {
		this.menuId = menuId;
	}
	public String getMenuName() {
		return menuName;
	}
	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
	public String getGreensName() {
		return greensName;
	}
	public void setGreensName(String greensName) {
		this.greensName = greensName;
	}
	public String getGreensType() {
		return greensType;
	}
	public void setGreensType(String greensType) {
		this.greensType = greensType;
	}
	public String getGreensPric() {
		return greensPric;
	}
	public void setGreensPric(String greensPric) {
		this.greensPric = greensPric;
	}
	public String getGreensUnit() {
		return greensUnit;
	}
	public void setGreensUnit(String greensUnit) {
		this.greensUnit = greensUnit;
	}
	public String getGreensSellNum() {
		return greensSellNum;
	}
	public void setGreensSellNum(String greensSellNum) {
		this.greensSellNum = greensSellNum;
	}
	public boolean isHigh() {
		return high;
	}
	public void setHigh(boolean high) {
		this.high = high;
	}
	public boolean isNo1() {
		return No1;
	}
	/**
	 * The setter's parameter is lower-case no1 while the field is No1, which is why the assignment
	 * needs no this qualifier.
	 */
	public void setNo1(boolean no1) {
		No1 = no1;
	}
		
}
