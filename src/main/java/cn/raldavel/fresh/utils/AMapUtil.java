package cn.raldavel.fresh.utils;

import com.amap.api.location.AMapLocation;

/**
 * 保存最近一次网络定位结果（由 NetworkLocationService 更新）
 */
public class AMapUtil {
    /** 最近一次网络定位，尚未定位时为 null */
    public static AMapLocation mapNetworkLocation;
}
