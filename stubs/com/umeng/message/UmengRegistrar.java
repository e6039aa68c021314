/*
 * Stand-in for the Umeng push SDK (a push service, not on Maven Central): only the members this
 * app calls. Nothing is sent anywhere.
 */
package com.umeng.message;

import android.content.Context;

/**
 * 注册状态
 */
public class UmengRegistrar {

    private UmengRegistrar() {
    }

    /**
     * 已生成设备 token 时为 true
     */
    public static boolean isRegistered(Context context) {
        return PushAgent.getInstance(context).isRegistered();
    }
}
