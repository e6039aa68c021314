/*
 * Static helpers that read app and device facts: version code and name, phone number, a device
 * identifier, the first non-loopback IPv4 address and connectivity. Each lookup apart from the
 * connectivity check swallows exceptions, such as a missing permission, and returns a fixed
 * default instead of failing.
 */
package cn.raldavel.fresh.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 设备与应用信息
 */
public class DeviceUtils {

    /**
     * 当前应用的 versionCode，取不到时为 0
     */
    public static int getCurrVersionCode(Context ctx) {
        try {
            // The catch also covers PackageManager.NameNotFoundException thrown by getPackageInfo.
            return getPackageInfo(ctx).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 当前应用的 versionName，取不到时为 ""
     */
    public static String getCurrVersionName(Context ctx) {
        try {
            return getPackageInfo(ctx).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private static PackageInfo getPackageInfo(Context ctx) throws Exception {
        // Flags 0 asks only for the basic package fields, which include the version code and name.
        return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
    }

    /**
     * 本机号码，取不到时为 ""
     */
    public static String getDeviceMobilePhoneNumber(Context ctx) {
        String number = null;
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // May return null when the SIM does not store the number; a SecurityException without
            // phone permission also ends in the empty string.
            number = tm.getLine1Number();
        } catch (Exception e) {
        }
        return number != null ? number : "";
    }

    /**
     * 手机 IMEI；取不到时用 ANDROID_ID，再取不到为 ""
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context ctx) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
        }
        // Falls back when getDeviceId yields nothing or fails.
        if (imei == null || imei.length() == 0) {
            try {
                imei = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            }
        }
        return imei != null ? imei : "";
    }

    /**
     * 本机第一个非回环 IPv4 地址，没有时为 "127.0.0.1"
     */
    public static String getLocalHostIp() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            // Returns the first match in the order the platform lists interfaces and addresses, so
            // on a device with several networks the result depends on that order.
            while (nis != null && nis.hasMoreElements()) {
                Enumeration<InetAddress> addresses = nis.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        // Loopback and IPv6 addresses are skipped.
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached when no address qualifies or when the enumeration throws.
        return "127.0.0.1";
    }

    /**
     * 当前是否有可用的网络连接
     */
    @SuppressWarnings("deprecation")
    public static boolean networkIsAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when there is no active network or it is still connecting.
        return info != null && info.isConnected();
    }
}
