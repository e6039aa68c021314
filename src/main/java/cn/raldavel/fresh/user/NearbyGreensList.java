/*
 * Hosts a single GreensListFragment in a ViewPager and keeps the address bar and the "refresh"
 * local broadcast in step with the chosen location. The location comes from the default-address
 * store at start, from the map or default-address screens through onActivityResult, or from the
 * "Selectamprefresh" broadcast, which reads map storage. Each path sets the address text and
 * broadcasts "refresh" with latitude and longitude; every path except the broadcast also records
 * ValueConst.locationType. The receiver is registered in onCreate and unregistered in onDestroy,
 * and the fragment's category id is parsed from the "Greenstype" extra.
 */
package cn.raldavel.fresh.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.raldavel.fresh.common.ConstantCode;
import cn.raldavel.fresh.common.CustomerPushUtils;
import cn.raldavel.fresh.common.ado.DefaultLocationRecord;
import cn.raldavel.fresh.common.ado.MapLocationRecord;
import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.common.utils.LoadUtils;
import cn.raldavel.fresh.common.utils.adapter.HomeFragmentAdapter;
import cn.raldavel.fresh.user.db.MapLoactionStroage;
import cn.raldavel.fresh.user.fragment.GreensListFragment;
import cn.raldavel.fresh.utils.ValueConst;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class NearbyGreensList extends AmapActivity implements
		ViewPager.OnPageChangeListener {
	private static final String TAG = "NearbyGreensListActivity";
	@ViewInject(R.id.viewpagerFragment)
	private ViewPager viewpagerFragment;

	private GreensListFragment greensListFragment;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private HomeFragmentAdapter adapter = null;
	private BroadcastReceiver refreshaddress;
	private MapLoactionStroage mapStroage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before any content is added, so it runs ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Created before the receiver below, which reads the last map location from it on every
		// broadcast.
		mapStroage = new MapLoactionStroage(this);
		//注册推送服务
		new CustomerPushUtils(this).initPushConfig(true);
		TextView titleText = (TextView) this.findViewById(R.id.tvTitle);
		titleText.setText("附近蔬菜");
		findViewById(R.id.ivBack).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NearbyGreensList.this.finish();
					}
				});

		// 监听地理位置变化
		refreshaddress = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver ignores the intent's contents and rereads the stored map location;
				// a null record leaves the address and listeners unchanged.
				MapLocationRecord location = mapStroage.getLocation();
				if (location != null) {
					TextView view = (TextView) findViewById(R.id.bd_address);
					view.setText(location.getAddress());
					Intent intentHome = new Intent("refresh");
					intentHome.putExtra("latitude", location.getLatitude());
					intentHome.putExtra("longitude", location.getLongitude());
					localBroadcastManager.sendBroadcast(intentHome);
				}
			}
		};
		// This "refresh" broadcast goes out before addFragment creates the list fragment and
		// before this activity registers its own receiver.
		checkLocalAddress();
		addFragment();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Selectamprefresh");
		localBroadcastManager.registerReceiver(refreshaddress, intentFilter);
		LoadUtils.uploadCrashFileDelayed(this, EnumConst.AppType.CUSTOMER);
	}

	/**
	 * <p>
	 * Description: 附近蔬菜列表Fragment
	 * </p>
	 * 
	 * @return void
	 */
	private void addFragment() {
		if (greensListFragment == null) {
			greensListFragment = new GreensListFragment();
		}
		// Category id stays 0 when "Greenstype" is missing, empty or not an integer ("abc" is
		// swallowed by the catch); "12" gives 12.
		int cid = 0;
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().getString("Greenstype") != null
				&& !"".equals(getIntent().getExtras().getString("Greenstype"))) {
			try {
				cid = Integer.parseInt(getIntent().getExtras().getString(
						"Greenstype"));
			} catch (NumberFormatException e) {
			}
		}
		greensListFragment.setCategoryId(cid);
		// addFragment runs once from onCreate, so the adapter gets a list with a single page.
		fragmentList.add(greensListFragment);
		adapter = new HomeFragmentAdapter(this.getSupportFragmentManager(),
				fragmentList);
		viewpagerFragment.setAdapter(adapter);
		viewpagerFragment.setOnPageChangeListener(this);
		viewpagerFragment.setCurrentItem(0, true);
	}

	/**
	 * <p>
	 * Description: 选址点击事件
	 * </p>
	 * 
	 * @return void
	 */
	@OnClick(R.id.itemadress)
	public void addressClick(View v) {
		Account account = accountStroage.getAccount();
		// Without a stored account the user is sent to login first; either screen's result comes
		// back to onActivityResult.
		if (account == null) {
			Intent intent = new Intent(NearbyGreensList.this,
					UserLoginActivity.class);
			startActivityForResult(intent, ConstantCode.requestCodeUserLogin);
		} else {
			Intent intent = new Intent(NearbyGreensList.this,
					ConsigneeAddressActivity.class);
			startActivityForResult(intent, ConstantCode.requestCodeConsigneeAddress);
		}
	}

	/**
	 * <p>
	 * Description: 启动时定位当前位置
	 * </p>
	 * 
	 * @return void
	 */
	private void checkLocalAddress() {
		TextView v = (TextView) this.findViewById(R.id.bd_address);
		DefaultLocationRecord defaultLocation = defalutLocationStroage
				.getLocation();
		if (defaultLocation != null) {
			v.setText(defaultLocation.getAddress());
			Intent intent = new Intent("refresh");
			intent.putExtra("latitude", defaultLocation.getLatitude());
			intent.putExtra("longitude", defaultLocation.getLongitude());
			localBroadcastManager.sendBroadcast(intent);

			// locationType changes only when a default location exists; otherwise it keeps
			// whatever value it had.
			ValueConst.locationType = EnumConst.LocationType.DEFAULTED;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The first two branches test only resultCode; the third also needs the address-list
		// request code.
		if (resultCode == ConstantCode.resultCodeConsigneeAddress) {// 从地图选择收货地址返回
			MapLocationRecord netlocation = netLoactionStroage.getLocation();
			if (netlocation != null) {
				TextView view = (TextView) findViewById(R.id.bd_address);
				view.setText(netlocation.getAddress());
				Intent intent = new Intent("refresh");
				intent.putExtra("latitude", netlocation.getLatitude());
				intent.putExtra("longitude", netlocation.getLongitude());
				localBroadcastManager.sendBroadcast(intent);

				ValueConst.locationType = EnumConst.LocationType.MAP;
			}
		} else if (resultCode == 102) {// 选择默认收货地址返回
			DefaultLocationRecord location = defalutLocationStroage
					.getLocation();
			if (location != null) {
				TextView view = (TextView) findViewById(R.id.bd_address);
				view.setText(location.getAddress());
				Intent intent = new Intent("refresh");
				intent.putExtra("latitude", location.getLatitude());
				intent.putExtra("longitude", location.getLongitude());
				localBroadcastManager.sendBroadcast(intent);

				ValueConst.locationType = EnumConst.LocationType.DEFAULTED;
			}
		} else if (requestCode == ConstantCode.requestCodeUserAddressLis && resultCode == ConstantCode.resultCodeUserChangedAddress) {// location out of range!

			DefaultLocationRecord location = defalutLocationStroage
					.getLocation();
			TextView view = (TextView) findViewById(R.id.bd_address);
			String textAddress = view.getText().toString().trim();
			// Applies the default address when it differs from the text shown; otherwise falls
			// back to the last map location if that differs. Shown text equal to the default
			// address with a different map address switches to the map one and MAP; if both match
			// or are absent, nothing changes.
			if (location != null && !textAddress.equals(location.getAddress())) {// out of defaultreceiveAddress
				view.setText(location.getAddress());
				Intent intent = new Intent("refresh");
				intent.putExtra("latitude", location.getLatitude());
				intent.putExtra("longitude", location.getLongitude());
				localBroadcastManager.sendBroadcast(intent);
				ValueConst.locationType = EnumConst.LocationType.DEFAULTED;
			} else {// out of netaddress
				MapLocationRecord netlocation = netLoactionStroage
						.getLocation();
				if (netlocation != null
						&& !textAddress.equals(netlocation.getAddress())) {// 设置为最近一次地图选择的地址
					view.setText(netlocation.getAddress());
					Intent intent = new Intent("refresh");
					intent.putExtra("latitude", netlocation.getLatitude());
					intent.putExtra("longitude", netlocation.getLongitude());
					localBroadcastManager.sendBroadcast(intent);

					ValueConst.locationType = EnumConst.LocationType.MAP;
				}
			}
		}
		// The superclass sees every result after this activity's handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
		// For positions 0 and 1 each scroll callback sets the current item to that page with
		// smooth scrolling; other positions are ignored.
		if (position == 0) {
			viewpagerFragment.setCurrentItem(position, true);
		} else if (position == 1) {
			viewpagerFragment.setCurrentItem(position, true);
		}
	}

	@Override
	public void onPageSelected(int arg0) {

	}

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_nearby_greens_list);
	}

	@Override
	protected void registerLocationReceiver() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		localBroadcastManager.unregisterReceiver(refreshaddress);
	}

}
