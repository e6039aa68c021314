/*
 * Collects the string names of the app's broadcast notifications in one place, so senders and
 * receivers use the same value; a receiver only matches an action whose string is exactly equal.
 */
package cn.raldavel.fresh.common.cons;

/**
 * Every value here is distinct; a new constant must not reuse one, or receivers for both names
 * would react to the same broadcast.
 */
public class BoardcastAction {
    public static final String MENUTYPE = "action_menu";              // 首页菜单切换广播通知
    /**
     * LOGIN and LOGIN_SUCCESS carry different strings, so a receiver registered for one does not
     * get the other.
     */
    public static final String LOGIN = "action_login";                // 登录通知广播
    public static final String ACTION_RESPONSE_PRODUCT_CONFIG = "action_response_product_config";
    public static final String ACTION_REFRESH_PRODUCT_CONFIG = "action_refresh_product_config";
    public static final String REFPRODUCT="refproduct";               // 产品刷新
    public static final String REFORDERLIST="reforderlist";           // 订单列表界面刷新
    public static final String REQUEST_LOCATION_ACTION="request_location_action";
    public static final String LOCATION_ACTION="location_action";
    public static final String LOCATION_SUCCESS_ACTION = "location_success_action";

    /**
     * 刷新附近数据action。<br/>
     */
    public static final String REFRESH_NEARBY_DATA_ACTION = "refresh";
    public static final String REFRESH_SHOP_ORDER_ACTION = "refresh_shop_order_action";

    public static final String CHANGE_HOME_TAB_ACTION = "change_home_tab_action";
    public static final String REFRESH_PRODUCT_FRAGMENT = "refresh_product_fragment";
    public static final String REFRESH_PRODUCT_LIST_ACTIVITY = "refresh_product_list_activity";

    public static final String REFRESH_USER_ORDER_LIST = "refresh_user_order_list";

    /**
     * 刷新订单列表Fragment。<br/>
     */
    public static final String REFRESH_ORDER_FRAGMENT = "refresh_order_fragment";
    public static final String REFRESH_ORDER_LIST_ACTIVITY = "refresh_order_list_activity";


    /**
     * 支付流程状态通知。<br/>
     */
    public static final String PAY_FLOW_STATUS = "pay_flow_status";

    /**
     * 登录成功。<br/>
     */
    public static final String LOGIN_SUCCESS = "login_success";

    /**
     * 商铺登录成功。<br/>
     */
    public static final String SHOP_LOGIN_SUCCESS = "shop_login_success";

}
