/*
 * Registers one local-broadcast receiver for the "Test" action, which toasts the app name when a
 * broadcast arrives, and can remove it again. The static receiver field doubles as the
 * registration flag: a second register call does nothing, and unregistering clears the field so a
 * later register works.
 */
package cn.raldavel.fresh.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cn.raldavel.fresh.common.R;

public class TestBRHelper {
	public static BroadcastReceiver receiver = null;
	public static LocalBroadcastManager localBroadcastManager = null;
	public static void registerReceiver(final Context ctx){
		if(receiver == null){
			localBroadcastManager = LocalBroadcastManager.getInstance(ctx);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("Test");
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Utils.toast(context,context.getString(R.string.app_name)+"\t接收到广播");
				}
			};
			localBroadcastManager.registerReceiver(receiver, intentFilter);
		}
	}
	
	public static void unregisterReceiver(Context ctx){
		if(receiver!=null){
			localBroadcastManager.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
