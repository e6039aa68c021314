/*
 * Keeps at most one process-wide local receiver for the login-success action. registerReceiver
 * creates and registers it only while the static slot is empty. unregisterReceiver removes it and
 * empties the slot. sendLoginSuccess broadcasts the action through the same LocalBroadcastManager,
 * and each delivery calls CustomerPushUtils.initPushConfig(true).
 */
package cn.raldavel.fresh.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cn.raldavel.fresh.common.CustomerPushUtils;
import cn.raldavel.fresh.common.cons.BoardcastAction;

/**
 * 本地广播 "login_success"（登录成功）的发送与接收。
 * 接收器只保留一个：登录成功后为新用户开启推送并设置推送别名。
 */
public class LoginHelper {
    /**
     * Shared by every caller. Null means nothing is registered, so registration and unregistration
     * can happen from different activities.
     */
    private static BroadcastReceiver receiver = null;

    public static void registerReceiver(Activity activity) {
        // 已注册时不重复注册
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    new CustomerPushUtils(context).initPushConfig(true);
                }
            };
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver,
                    new IntentFilter(BoardcastAction.LOGIN_SUCCESS));
        }
    }

    public static void unregisterReceiver(Activity activity) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            // Emptying the slot lets a later registerReceiver register a fresh receiver.
            receiver = null;
        }
    }

    public static void sendLoginSuccess(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BoardcastAction.LOGIN_SUCCESS));
    }
}
