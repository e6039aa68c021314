package cn.raldavel.fresh.utils;

import cn.raldavel.fresh.common.entity.pay.PaymentChannel;
import cn.raldavel.fresh.common.utils.EnumConst;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局共享的值
 */
public class ValueConst {
    /** 完整日期时间格式 */
    public static SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /** 推送别名是否已设置 */
    public static Boolean hasAlias = false;
    /** 是否首次加载店铺列表 */
    public static boolean isFirst = true;
    /** 当前使用的位置类型 */
    public static EnumConst.LocationType locationType = EnumConst.LocationType.NONE;
    /** 支付渠道 */
    public static List<PaymentChannel> paymentChannels = new ArrayList<PaymentChannel>();
}
