/*
 * Base class for screens that deal with location. onCreate creates the account, default-address
 * and map-location storages, calls the subclass's initContentView, injects views and then
 * registers a receiver. When a request-location broadcast arrives, that receiver turns it into a
 * start-network-location command for the location service. Subclasses only supply the layout, and
 * the receiver is unregistered in onDestroy.
 */
package cn.raldavel.fresh.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.raldavel.fresh.common.cons.BoardcastAction;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.user.db.AccoutStroage;
import cn.raldavel.fresh.user.db.DefaultLoactionStroage;
import cn.raldavel.fresh.user.db.MapLoactionStroage;
import cn.raldavel.fresh.user.location.NetworkLocationService;

import com.lidroid.xutils.ViewUtils;

/**
 * 定位相关页面的基类：账户、默认地址、地图位置存储，
 * onCreate 中依次 initContentView()、ViewUtils.inject(this)、registerLocationReceiver()。
 */
public abstract class AmapActivity extends BaseActivity {

	protected AccoutStroage accountStroage;
	protected DefaultLoactionStroage defalutLocationStroage;
	protected MapLoactionStroage netLoactionStroage;

	private BroadcastReceiver requestLocationReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The storages are created before initContentView, so a subclass can already use them
		// while it sets up its layout.
		accountStroage = new AccoutStroage(this);
		defalutLocationStroage = new DefaultLoactionStroage(this);
		netLoactionStroage = new MapLoactionStroage(this);
		// 子类在这里 setContentView，之后才能注入控件
		initContentView();
		ViewUtils.inject(this);
		registerLocationReceiver();
	}

	/**
	 * 设置页面布局（setContentView）
	 */
	protected abstract void initContentView();

	/**
	 * 收到"request_location_action"（Utils.clearOldInfo 发出）时请定位服务重新定位。
	 */
	protected void registerLocationReceiver() {
		requestLocationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The relay sends LOCATION_ACTION through localBroadcastManager with the enum name
				// NETWORK_START_LOCATION as the command extra.
				Intent location = new Intent(BoardcastAction.LOCATION_ACTION);
				location.putExtra(NetworkLocationService.locationFilterName,
						EnumConst.LocationActionType.NETWORK_START_LOCATION.name());
				localBroadcastManager.sendBroadcast(location);
			}
		};
		registerNewReceiver(requestLocationReceiver, BoardcastAction.REQUEST_LOCATION_ACTION);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check covers subclasses that override registerLocationReceiver without creating the
		// receiver.
		if (requestLocationReceiver != null) {
			unregisterReceiver(requestLocationReceiver);
		}
	}
}
