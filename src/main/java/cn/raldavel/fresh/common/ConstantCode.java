package cn.raldavel.fresh.common;

/**
 * 各种请求码，结果码，未加区分，还请注意
 * 
 */
public class ConstantCode {

	// 用户添加选中地址的请求码
	public static final int requestCodeConsigneeAddress = 101;
	// 收货人详细叶面返回的结果码-成功，添加的了收货人信息
	public static final int resultCodeConsigneeAddress = 100;

	// （点击收货人选择页面）选中地址的请求码
	public static final int requestCodeConsigneeCheckedAddress = 102;

	// 用户点击确定购买请求码 需要判断，否是登录成功，可能是从用户信息页面转过来
	public static final int requestCodeUserLogin = 202;
	// 成功返回码
	public static final int resultCodeUserLoginSucceed = 201;
	// 失败返回码
	public static final int resultCodeUserLoginFail = 200;

	// 详细地址页面--点击地址列表
	// 选择按钮请求码
	public static final int requestCodeUserAddressLis = 301;
	// 返回码
	public static final int resultCodeUserAddressList = 300;

	// 确认订单页面--点击进去订单结果页面 直接跳转没有返回代码 返回码 返回上一页面
	public static final int requestCodeConfirmOrder = 400;
	// 返回码
	public static final int resultCodeConfirmOrder = 401;

	// 订单成功点击回到首页 无返回码
	public static final int requestCodeOrderSuccess = 500;
	// 返回码
	public static final int resultCodeOrderSuccess = 501;

	// 个人信息页面--添加地址 请求码
	public static final int requestCodeUserAddress = 601;
	// 返回码
	public static final int resultCodeUserAddress = 600;// 添加成功
	/**
	 * Request and result codes share one pool, and 600, 601 and 602 all belong to the address
	 * page. A new value must not reuse any number that is already compared in the same
	 * onActivityResult.
	 */
	public static final int resultCodeUserChangedAddress = 602;// 选中修改成功

	// 个人信息页面点击我的订单 请求码
	public static final int requestCodeMyOrder = 700;
	// 返回码 目前无

	// 首页 开启GPS 请求码
	public static final int requestCodeOpenGPS = 800;

}
