/*
 * Builds a map of device and app details to send as request headers, with values such as the OS
 * release, IMEI, phone number, model, version, package name, publish channel and manufacturer. The
 * map is built on the first call, wrapped read-only and cached in a static field, so later calls
 * return that same map whatever Context they pass. Each value is read in its own try block, so a
 * lookup that throws leaves that entry as an empty string without stopping the rest.
 */
package cn.raldavel.fresh.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RequestUtils {
	/**
	 * Cached read-only header map; it stays null until the first createHeaders call fills it.
	 */
	private static Map<String, String> params;

	public static Map<String, String> createHeaders(Context ctx) {
		if (params == null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("os", "android"); // 操作系统
			map.put("osver", Build.VERSION.RELEASE); // 系统版本
			String imei = "";
			try {
				imei = DeviceUtils.getIMEI(ctx);
			} catch (Exception ex) {
			}
			map.put("imei", imei); // imei
			String phone = "";
			try {
				phone = DeviceUtils.getDeviceMobilePhoneNumber(ctx);
			} catch (Exception e) {
			}
			map.put("phone", phone); // 手机号码
			String phoneModel = "";
			try {
				phoneModel = Build.MODEL; // 手机型号
			} catch (Exception e) {
				e.printStackTrace();
			}
			map.put("phoneModel", phoneModel); // 手机型号
			String verName = "";
			try {
				verName = DeviceUtils.getCurrVersionName(ctx); // 版本名称
			} catch (Exception e) {
			}
			map.put("verName", verName); // 版本名称
			String verCode = "";
			try {
				verCode = Integer.toString(DeviceUtils.getCurrVersionCode(ctx));
			} catch (Exception e) {
			}
			map.put("appvercode", verCode); // versionCode

			String packageName = "";
			try {
				packageName = ctx.getPackageName(); // 包名中获取应用的类型
			} catch (Exception e) {
			}
			map.put("appName", packageName); // 应用的类型，
			String channel = "";
            try{
                System.out.println(">>>> get appInfo");
                PackageManager pm = ctx.getPackageManager();
                // The channel comes from this package's manifest meta-data. With no meta-data
                // bundle the dereference throws and the channel stays empty; a bundle without the
                // key yields null, which is stored as is.
                ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                System.out.println(">>>> appInfo = "+appInfo);
                channel = appInfo.metaData.getString("raldavel_publish_channel");
                System.out.println(">>>> channel = "+channel);
            }catch(Exception e){
            	e.printStackTrace();
            }
			map.put("channel", channel); // 应用的渠道，
			String manufacturer = "";
			try {
				manufacturer = Build.MANUFACTURER; // 手机生产商 Xiaomi
			} catch (Exception e) {
			}
			map.put("manufacturer", manufacturer); // 手机生产商 Xiaomi
			params = Collections.unmodifiableMap(map);
		}
		return params;
	}
}
