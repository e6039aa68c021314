/*
 * Holds the app's enumerated constants for users, shops, products, orders, payment, refunds,
 * location and searches. Some carry an int value, a code or Chinese display text; ShopStatus and
 * Status return their numeric codes from per-constant method bodies, and SatisfiedType and
 * DeliverFeeType map an int back to a constant with a fixed fallback.
 */
package cn.raldavel.fresh.common.utils;

public class EnumConst {

    /**
     * Plain constants with no values; if stored by ordinal(), inserting or reordering constants
     * changes the stored numbers.
     */
    public enum UserType{
        CUSTOMER, SYS_USER, SHOP_USER
    }

    public enum ActionType{
        Start, Home, Login, Register
    }

    public enum DataActionType{
        INSERT, DELETE, UPDATE, SELECT;
    }

    public enum LocationType{
        NONE, MAP, DEFAULTED
    }

    /**
     * Codes are 1 and 2, not the ordinals 0 and 1; each description ends with a space that getDesc
     * returns as part of the text.
     */
    public enum MapLocationType {

        CURRENT(1,"当前定位地址 "), SELECTED(2, "地图选址 ");

        private int code;
        private String desc;

        MapLocationType(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public int getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * The numeric status comes from each constant's getName override, not from ordinal():
     * AUDITFAILED is ordinal 4 but returns -1, while AWAITAUDIT is ordinal 0 and returns 0.
     */
    public static enum ShopStatus{
        /** 待审 */
        AWAITAUDIT {
            @Override
            public int getName() {
                return 0;
            }
        },
        /** 营业中 */
        OPENING {
            @Override
            public int getName() {
                return 1;
            }
        },
        /** 休息中 */
        HALFTIME {
            @Override
            public int getName() {
                return 2;
            }
        },
        /** 已关闭 */
        CLOSED {
            @Override
            public int getName() {
                return 3;
            }
        },
        /** 审核失败 */
        AUDITFAILED{
            @Override
            public int getName() {
                return -1;
            }
        };

        /**
         * Abstract, so any new constant must supply its own code or the enum will not compile.
         */
        public abstract int getName();
    }

    /**
     * NORMAL returns 1 and DELETE returns 0, the reverse of their ordinals 0 and 1.
     */
    public static enum Status{
        NORMAL{
            @Override
            public int getName() {
                return 1;
            }
        },
        DELETE{
            @Override
            public int getName() {
                return 0;
            }
        };

        public abstract int getName();
    }
    public static enum ProductUnitType{
        /** 按重量 */
        BY_WEIGHT,
        /** 按数量 */
        BY_COUNT;
    }

    public static enum ProductPackageType{
        /** 盒包装 */
        BOX,
        /** 袋包装 */
        PORTION,
        /** 袋/500g */
        WEIGHT500G;
    }

    /**
     * getText gives the Chinese label for display; the constant name is what name() and
     * valueOf(String) use.
     */
    public static enum DeliverType{
        /** 送货上门, 配送 */
        HOME_DELIVERY("送货上门"),
        /** 自提 */
        ONESELF("自提");
        private String text;
        private DeliverType(String text){
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static enum PaymentType{
        /** 货到付款 */
        COD("货到付款"),
        /** 在线支付 */
        ONLINE("在线支付");

        private String text;
        private PaymentType(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Constant names mix casing, and Enum.valueOf(String) matches names exactly, so a lookup must
     * use "Done" or "UNDERWAY" as written.
     */
    public static enum RefundStatus{
        /** 未发生退款*/
        NotYet("未发生退款"),
        /** 退款请求创建成功*/
        New("退款请求创建成功"),
        /** 退款成功*/
        Done("退款成功"),
        /** 退款中*/
        UNDERWAY("退款中"),
        /** 退款失败*/
        Error("退款失败");

        private String text;
        private RefundStatus(String text){
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Single constant whose name() is the lowercase string "applybyuser", the exact string
     * valueOf(String) accepts.
     */
    public enum RefundType {
        applybyuser
    }


    /**
     * 系统安装的应用类型
     */
    public static enum AppType {
        /** 顾客 */
        CUSTOMER,
        /** 商铺 */
        SHOP,
        /** iOS顾客 */
        IOS_CUSTOMER,
        /** iOS商铺 */
        IOS_SHOP;
    }

    /**
     * Values descend 3, 2, 1 in declaration order, the opposite of the ordinals 0, 1, 2.
     */
    public static enum SatisfiedType {

        VERY_SATISFIED(3,"非常满意"), GENERAL_SATISFIED(2, "一般满意"), DISSATISFIED(1, "不满意");

        private int value;
        private String text;

        private SatisfiedType(int value,String text) {
            this.value = value;
            this.text = text;
        }

        public int getValue() {
            return value;
        }

        public String getText() {
            return text;
        }

        /**
         * Overloads the built-in valueOf(String) with a lookup by int value using a linear scan;
         * an unmatched value such as 0 or 4 returns VERY_SATISFIED instead of null.
         */
        public static SatisfiedType valueOf(int iValue) {
            for (SatisfiedType k : SatisfiedType.values()) {
                if (iValue == k.value) {
                    return k;
                }
            }
            // default
            return SatisfiedType.VERY_SATISFIED;
        }
    }

    public static enum DeliverFeeType{
        NO_DELIVERY_LIMIT_FEE(3,"无起送费用"), NO_DELIVERY_FEE(2, "无配送费用"), ALL(1,"配送费用不限");

        private int value;
        private String text;
        private DeliverFeeType(int value, String text) {
            this.value = value;
            this.text = text;
        }

        public int getValue() {
            return value;
        }

        public String getText() {
            return text;
        }

        /**
         * Same scan as SatisfiedType.valueOf(int), but the fallback is ALL, so for example 7 maps
         * to ALL, the constant whose value is 1.
         */
        public static DeliverFeeType valueOf(int iValue) {
            for (DeliverFeeType k : DeliverFeeType.values()) {
                if (iValue == k.value) {
                    return k;
                }
            }
            // default
            return DeliverFeeType.ALL;
        }
    }

    /**
     * 支付渠道信息
     */
    public enum PayChannel{
        /**
         * Each channel carries a lowercase code and a display name; getName returns that field,
         * not the constant name that name() returns.
         */
        ALIPAY("alipay", "支付宝"),
        WX("wx","微信支付"),
        UPMP("upmp", "银联"),
        BFB("bfb", "百度钱包");

        private String code;
        private String name;
        private PayChannel(String code, String name){
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 支付结果
     */
    public enum PayResultType {
        /**
         * Codes are lowercase strings such as "cancel"; there is no method here that maps a code
         * back to a constant, so callers must compare getCode themselves.
         */
        SUCCESS("success", "支付成功"), FAIL("fail", "支付失败"), CANCEL("cancel", "支付取消")
        , INVALID("invalid", "支付插件未安装"), Other("other", "支付异常");

        private String code;
        private String name;

        private PayResultType(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Only display text is attached; By_LIKED's mixed casing is its exact name for name() and
     * valueOf(String).
     */
    public enum ShopSortType{
        DEFAULT("默认排序"), BY_STAR("按评分排序"), BY_SALES("按销量排序"), BY_DISTANCE("按距离排序"), By_LIKED("按好评排序");
        private String text;
        private ShopSortType(String text){
            this.text = text;
        }
        public String getText() {
            return text;
        }
    }

    public enum OrderDeclineStatus{
        /** 店家同意拒收 */
        Approve("店家同意拒收"),
        /** 店家不同意拒收 */
        Refuse("店家不同意拒收"),
        /** 新增待处理 */
        New("待处理中");

        private String text;
        private OrderDeclineStatus(String text){
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
    public enum PaymentRequireType{
        /** 订单收入*/
        AGENT("订单收入"),
        /** 退款*/
        AGENT_REFUND("退款"),
        /** 其他，包括补贴*/
        MARKETING("其他（包含补贴）");

        private String text;
        private PaymentRequireType(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * <pre>
     * 定位操作类型
     *  GPS定位开启：
     *  GPS_START_LOCATION
     *  GPS定位关闭.
     *  GPS_STOP_LOCATION
     *  地址定位：
     *  NETWORK_START_LOCATION,
     *  地址定位关闭.
     *  NETWORK_STOP_LOCATION
     * </pre>
     */
    public enum LocationActionType {
        /** GPS定位开启*/
        GPS_START_LOCATION,
        /** GPS定位关闭.*/
        GPS_STOP_LOCATION,
        /** 地址定位*/
        NETWORK_START_LOCATION,
        /** 地址定位关闭.*/
        NETWORK_STOP_LOCATION;
    }

    /**
     * 请求状态
     */
    public static enum RequireStatus {
        /**
         * Ordinals follow declaration order, from NOT_BEGIN at 0 through CANCELLED at 4.
         */
        NOT_BEGIN, UNDERWAY, SUCCESS, FAILED, CANCELLED;
    }

    public enum SearchType {
        /**
         * ALL also exists in ProductType and DeliverFeeType; each is a separate constant, so it
         * must be qualified by its enum type.
         */
        ALL, COMPANY_SHOP, SHOP_PRODUCT;
    }
    public enum ProductType {
        ALL, NORMAL_PRODUCT, PROMOTION_PRODUCT;
    };

    /**
     * 短信的类型
     */
    public enum SmsType {
        REGISTER_USER, GET_PASSWORD;
    }
}
