/*
 * Lets the user confirm a location without a map. The screen shows the latest coordinates,
 * pre-fills an editable address and, on confirm, saves them as the selected map location. The
 * coordinates come from AMapUtil.mapNetworkLocation, or failing that from the stored map record.
 * If neither exists, it asks the location service to start and lets the success broadcast retry
 * showCurrentPoint. The receiver, the display and the confirm handler all share latitude and
 * longitude, and a null latitude means no point is known yet.
 */
package cn.raldavel.fresh.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.raldavel.fresh.common.ConstantCode;
import cn.raldavel.fresh.common.ado.MapLocationRecord;
import cn.raldavel.fresh.common.cons.BoardcastAction;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.db.MapLoactionStroage;
import cn.raldavel.fresh.user.location.NetworkLocationService;
import cn.raldavel.fresh.utils.AMapUtil;

import com.amap.api.location.AMapLocation;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 地图选址（不含地图控件）：从当前定位点开始，用户确认（可改地址文字）后
 * 存为选定位置，发送"Selectamprefresh"广播并关闭。
 */
@ContentView(R.layout.activity_select_amap)
public class SelectAmapActivity extends BaseActivity {

	/**
	 * This string is also used as the header title.
	 */
	private final String tag = "地图选址";

	@ViewInject(R.id.map_View)
	private TextView map_View;
	@ViewInject(R.id.et_user_address)
	private EditText et_user_address;

	/**
	 * Coordinates are kept as strings: String.valueOf on the fix's doubles, or the stored record's
	 * values as they are.
	 */
	private String latitude;
	private String longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		super.initHeader(tag);
		// The receiver is registered before the location request below is sent, so the answering
		// broadcast cannot be missed.
		registerNewReceiver(locationSuccessReceiver, BoardcastAction.LOCATION_SUCCESS_ACTION);
		showCurrentPoint();
		if (latitude == null) {
			// 还没有定位点：请定位服务定位
			Intent intent = new Intent(BoardcastAction.LOCATION_ACTION);
			intent.putExtra(NetworkLocationService.locationFilterName,
					EnumConst.LocationActionType.NETWORK_START_LOCATION.name());
			localBroadcastManager.sendBroadcast(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(locationSuccessReceiver);
	}

	/** 新的定位结果到达时，尚无定位点则显示它 */
	private BroadcastReceiver locationSuccessReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Once a point is known, later fixes are ignored, so the coordinates being confirmed
			// stay fixed.
			if (latitude == null) {
				showCurrentPoint();
			}
		}
	};

	/**
	 * 起点：最近一次网络定位，没有则取已存的地图位置
	 */
	private void showCurrentPoint() {
		String address = null;
		AMapLocation location = AMapUtil.mapNetworkLocation;
		if (location != null) {
			// A live network fix takes priority over the stored record.
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
			address = location.getAddress();
		} else {
			MapLocationRecord record = new MapLoactionStroage(this).getLocation();
			if (record != null) {
				latitude = record.getLatitude();
				longitude = record.getLongitude();
				address = record.getAddress();
			}
		}
		if (latitude == null) {
			map_View.setText("正在定位...");
		} else {
			map_View.setText("纬度：" + latitude + "\n经度：" + longitude);
			// The address is only pre-filled while the field is blank, so a later fix never
			// overwrites text the user typed.
			if (address != null && et_user_address.getText().toString().trim().equals("")) {
				et_user_address.setText(address);
			}
		}
	}

	@OnClick(R.id.btn_select_ok)
	public void confirmClick(View v) {
		String address = et_user_address.getText().toString().trim();
		// Confirming is blocked until both coordinates exist; it also needs a non-blank address.
		if (latitude == null || longitude == null) {
			Utils.toast(this, "正在定位，请稍后");
		} else if (address.equals("")) {
			Utils.toast(this, "地址不能为空!");
		} else {
			// 存为地图选址位置，之后 getLocation 读取的就是它
			MapLoactionStroage.mapLocationType = EnumConst.MapLocationType.SELECTED;
			new MapLoactionStroage(this).setLocation(latitude, longitude, address);
			// Listeners for the literal action "Selectamprefresh" are notified first; then the
			// caller gets resultCodeConsigneeAddress and the screen closes.
			localBroadcastManager.sendBroadcast(new Intent("Selectamprefresh"));
			setResult(ConstantCode.resultCodeConsigneeAddress);
			finish();
		}
	}
}
