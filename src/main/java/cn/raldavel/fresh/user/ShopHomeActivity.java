/*
 * Runs the customer home screen: a ViewPager with a greens list at index 0 and a shop list at
 * index 1, plus a side panel that switches between a logged-in layout and a logged-out layout
 * using the stored account. The pages are built in addFragment, which runs from the overridden
 * registerLocationReceiver hook and reads a category id from the Greenstype extra. Address updates
 * arrive from a local broadcast, from returning activities, or from the cached default location
 * after login. Each one writes the address into bd_address and sends a local "refresh" broadcast
 * carrying latitude and longitude. The two receivers registered in onCreate are unregistered in
 * onDestroy, together with the LoginHelper receiver.
 */
package cn.raldavel.fresh.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldavel.fresh.common.ConstantCode;
import cn.raldavel.fresh.common.CustomerPushUtils;
import cn.raldavel.fresh.common.ado.DefaultLocationRecord;
import cn.raldavel.fresh.common.ado.MapLocationRecord;
import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.ui.CenterRadioButton;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.common.utils.LoadUtils;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.common.utils.adapter.HomeFragmentAdapter;
import cn.raldavel.fresh.user.db.MapLoactionStroage;
import cn.raldavel.fresh.user.fragment.GreensListFragment;
import cn.raldavel.fresh.user.fragment.ShopListFragment;
import cn.raldavel.fresh.utils.LoginHelper;
import cn.raldavel.fresh.utils.ValueConst;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/** 商店的首页 */
public class ShopHomeActivity extends SlidingActivity implements ViewPager.OnPageChangeListener {

	private static final String TAG = "ShopHomeActivity";

	@ViewInject(R.id.viewpagerFragment)
	private ViewPager viewpagerFragment;
	@ViewInject(R.id.btn_greens)
	private CenterRadioButton btn_greens;
	@ViewInject(R.id.btn_shops)
	private CenterRadioButton btn_shops;
	/**
	 * Runs accountStatus again when a local "login_success" broadcast arrives, so the panel
	 * reflects a login made elsewhere.
	 */
	private BroadcastReceiver loginSuccessReceiver;
	/**
	 * Handles the "Selectamprefresh" broadcast by passing the stored map location on as a
	 * "refresh" broadcast.
	 */
	private BroadcastReceiver refreshaddress;

	private Fragment shopListFragment;

	private GreensListFragment greensListFragment;
	/**
	 * Page order is fixed by addFragment: greens at 0, shops at 1. The button handlers and
	 * onPageSelected rely on these indices.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private HomeFragmentAdapter adapter = null;
	private FragmentManager fragmentManager;
	private MapLoactionStroage mapStroage;

	@Override
	protected void registerLocationReceiver() {
		addFragment();
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_amap);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before refreshaddress can fire, because that receiver reads its location from
		// this storage.
		mapStroage = new MapLoactionStroage(this);
		// init the customer push
		new CustomerPushUtils(this).initPushConfig(true);

		// Fills the side panel from storage once now; after that, loginSuccessReceiver and login
		// results keep it current.
		accountStatus();

		/** 注册登录接收器 */
		LoginHelper.registerReceiver(this);
		/** 登录成功后刷新左侧面板 */
		loginSuccessReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				accountStatus();
			}
		};

		// When no map location is stored, nothing is shown or sent. Unlike the activity-result
		// paths, this receiver leaves ValueConst.locationType unchanged.
		refreshaddress = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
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

		String strKey = "";
		new GreensListFragment();
		// getExtras() is null when the activity is started without extras. The exception is
		// caught, strKey keeps "" and the shop page is selected below.
		try {
			strKey = getIntent().getExtras().getString("CheckKey");
			getIntent().getExtras().getString("Greenstype");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the exact key "Greens" selects page 0; any other value, including "", selects page
		// 1.
		if (strKey != null) {

			/** 判断是由哪里跳转过来的，然后确定设置viewpager当前显示的页面 **/
			if (strKey.equals("Greens")) {
				viewpagerFragment.setCurrentItem(0, true);
			} else {
                viewpagerFragment.setCurrentItem(1,true);
			}

		} else {

			viewpagerFragment.setCurrentItem(1, true);

		}

		/** 注册登录成功广播 */
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("login_success");
		localBroadcastManager.registerReceiver(loginSuccessReceiver, intentFilter);
		/** 注册搜索地址广播 */
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("Selectamprefresh");
		localBroadcastManager.registerReceiver(refreshaddress, intentFilter2);

		/** 上传crash文件 */
		LoadUtils.uploadCrashFileDelayed(this, EnumConst.AppType.CUSTOMER);
	}

	/** 创建蔬菜列表和店铺列表两个页面并默认显示店铺列表 */
	private void addFragment() {
        // Fragments are created once and reused on later calls.
        if(shopListFragment == null) shopListFragment = new ShopListFragment();
		if(greensListFragment == null) greensListFragment = new GreensListFragment();
		// The category defaults to 0 when Greenstype is missing, empty or not a number. For
		// example "12" gives 12, while "abc" throws NumberFormatException, which is swallowed and
		// leaves 0.
		int cid = 0;
		if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("Greenstype") != null) {
			if(!"".equals(getIntent().getExtras().getString("Greenstype"))) {
				try {
					cid = Integer.parseInt(getIntent().getExtras().getString("Greenstype"));
				} catch (NumberFormatException e) {
				}
			}
		}
		greensListFragment.setCategoryId(cid);
		// Add order sets the page indices used everywhere else: greens first, shops second.
		fragmentList.add(greensListFragment);
		fragmentList.add(shopListFragment);
		adapter = new HomeFragmentAdapter(getSupportFragmentManager(), fragmentList);
		viewpagerFragment.setAdapter(adapter);
		viewpagerFragment.setOnPageChangeListener(this);
		// Opens on the shop page without animation and checks its button so the tabs match the
		// page.
		viewpagerFragment.setCurrentItem(1, false);
		btn_shops.setChecked(true);
	}

	@OnClick(R.id.btn_greens)
	public void btn_greensClick(View v) {
		viewpagerFragment.setCurrentItem(0, true);
	}

	@OnClick(R.id.btn_shops)
	public void btn_shopClick(View v) {
		viewpagerFragment.setCurrentItem(1, true);
	}

	/** 判断用户登录状态并显示左侧面板 */
	private void accountStatus() {
		Account account = accountStroage.getAccount();
		if (account != null) {
			// 已登录
			View view = findViewById(R.id.layout_logined);
			view.setVisibility(View.VISIBLE);
			// Loads the avatar only when its URL is neither empty nor null.
			if (!("".equals(account.getAvatar())) && !(account.getAvatar() == null)) {

				// 设置头像
				BitmapUtils bitmapUtils = new BitmapUtils(ShopHomeActivity.this);
				ImageView photo = (ImageView) findViewById(R.id.civ_tx);
				bitmapUtils.display(photo, account.getAvatar());
			}

			// 获取账户名称的TextView
			TextView tv_accout = (TextView) findViewById(R.id.tv_accout_name);
			// 设置用户名
			tv_accout.setText(account.getUserName());

			findViewById(R.id.layout_not_logined).setVisibility(View.GONE);
			// 判断本地是否有缓存的默认地址信息
			checkLocalAddress();

		} else {
			// 未登录
			View view = findViewById(R.id.layout_logined);
			view.setVisibility(View.GONE);
			findViewById(R.id.layout_not_logined).setVisibility(View.VISIBLE);
		}
	}

	/** 取出默认的地址并显示 */
	private void checkLocalAddress() {
		TextView v = (TextView) findViewById(R.id.bd_address);
		DefaultLocationRecord defaultLocation = defalutLocationStroage.getLocation();
		if (defaultLocation != null) {
			v.setText(defaultLocation.getAddress());
			// 发送广播刷新列表
			Intent intent = new Intent("refresh");
			intent.putExtra("latitude", defaultLocation.getLatitude());
			intent.putExtra("longitude", defaultLocation.getLongitude());
			localBroadcastManager.sendBroadcast(intent);
			// 更新标记为当前是默认地址
			ValueConst.locationType = EnumConst.LocationType.DEFAULTED;
		}
	}

	@OnClick(R.id.btn_login)
	public void loginClick(View v) {
		Intent intent = new Intent(this, UserLoginActivity.class);
		// onActivityResult matches the login outcome by resultCode alone, so the request code 100
		// is not checked there.
		startActivityForResult(intent, 100);

	}
	@OnClick(R.id.btn_index)
	public void indexClick(View v) {
		finish();
	}

	// 用户退出账号
	@OnClick(R.id.btn_loginout)
	public void loginoutClick(View v) {
		// The default location is deleted whether or not loginOut succeeds; the panel switches to
		// logged-out only when loginOut returns true.
		boolean isclear = accountStroage.loginOut();
		defalutLocationStroage.deleteDefaultLocation();
		if (isclear) {
			findViewById(R.id.layout_logined).setVisibility(View.GONE);
			findViewById(R.id.layout_not_logined).setVisibility(View.VISIBLE);
			Utils.clearOldInfo(this, localBroadcastManager, false, false, true);
		}
		
	}

	/** 跳转到收货地址页面 */
	@OnClick(R.id.layout_address)
	public void addressClick(View v) {
		
		accountStroage.getAccount();
		Intent intent = new Intent(this, ConsigneeAddressActivity.class);
		startActivityForResult(intent, ConstantCode.requestCodeConsigneeAddress);
	}

	/**
	 * 我的订单
	 * 
	 * @param v
	 */
	@OnClick(R.id.layout_myorder)
	public void myOrderClick(View v) {

		// Without an account the user goes to login instead. A successful login result then
		// refreshes the panel in onActivityResult.
		Account account = accountStroage.getAccount();
		if (account == null) {
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivityForResult(intent, ConstantCode.requestCodeUserLogin);

		} else {
			Intent intent = new Intent(this, MyOrderActivity.class);
			startActivityForResult(intent, ConstantCode.requestCodeMyOrder);
		}

	}

	/**
	 * 地址管理
	 * 
	 * @param v
	 */
	@OnClick(R.id.layout_address_manager)
	public void addressManagerClick(View v) {

		// Same login gate as myOrderClick, but opens the address list; its result is handled by
		// the last branch of onActivityResult.
		Account account = accountStroage.getAccount();
		if (account == null) {
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivityForResult(intent, ConstantCode.requestCodeUserLogin);

		} else {
			Intent intent = new Intent(this, UserAddressListActivity.class);
			startActivityForResult(intent, ConstantCode.requestCodeUserAddressLis);
		}

	}

	/**
	 * 修改密码 点击修改密码跳转界面
	 * 
	 * @param v
	 */
	@OnClick(R.id.layout_uppassword)
	public void uppasswordClick(View v) {
		// Same login gate; the password screen is started without a result, so nothing here reacts
		// when it closes.
		Account account = accountStroage.getAccount();
		if (account == null) {
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivityForResult(intent, ConstantCode.requestCodeUserLogin);

		} else {
			Intent intent = new Intent(this, UpPasswordActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * 关于我们
	 * 
	 * @param v
	 */
	@OnClick(R.id.layout_about)
	public void aboutClick(View v) {
		Intent intent = new Intent(this, AboutItemActivity.class);
		startActivity(intent);
	}

	// 关于我们

	@OnClick(R.id.btn_about)
	public void btnAboutClick(View view) {
		Intent intent = new Intent(this, AboutItemActivity.class);
		startActivity(intent);
	}

	/** 处理登录及地址相关页面返回的结果 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result codes are tested first and in order, so the last branch runs only when no earlier
		// code matches and the request was the address list.
		if (resultCode == ConstantCode.resultCodeUserLoginSucceed) {
			accountStatus();

		} else if (resultCode == ConstantCode.resultCodeConsigneeAddress) {

			// 取到网络定位的地址并显示到控件上
			MapLocationRecord netlocation = netLoactionStroage.getLocation();
			// The network location branch marks the current address as MAP; nothing changes when
			// no network location is stored.
			if (netlocation != null) {
				TextView view = (TextView) findViewById(R.id.bd_address);
				view.setText(netlocation.getAddress());
				// 发送广播刷新列表
				Intent intent = new Intent("refresh");
				intent.putExtra("latitude", netlocation.getLatitude());
				intent.putExtra("longitude", netlocation.getLongitude());
				localBroadcastManager.sendBroadcast(intent);
				// 更新标记为当前是网络地址
				ValueConst.locationType = EnumConst.LocationType.MAP;
			}
		} else if (resultCode == 102) {

			// 获取默认定位地址，如果默认地址存在则更新地址显示
			DefaultLocationRecord location = defalutLocationStroage.getLocation();
			// Result 102 from any request shows the stored default address and marks it DEFAULTED,
			// but only when one exists.
			if (location != null) {
				TextView view = (TextView) findViewById(R.id.bd_address);
				view.setText(location.getAddress());
				// 发送广播刷新列表
				Intent intent = new Intent("refresh");
				intent.putExtra("latitude", location.getLatitude());
				intent.putExtra("longitude", location.getLongitude());
				localBroadcastManager.sendBroadcast(intent);
				// 更新标记为当前是默认地址
				ValueConst.locationType = EnumConst.LocationType.DEFAULTED;
			}
		} else if (requestCode == ConstantCode.requestCodeUserAddressLis && resultCode == ConstantCode.resultCodeUserChangedAddress) {
			// 修改默认地址成功后更新首页的地址
			// 取出默认地址
			DefaultLocationRecord location = defalutLocationStroage.getLocation();
			// 取控件的地址
			TextView view = (TextView) findViewById(R.id.bd_address);
			// The shown text is trimmed and compared so that an address already on screen triggers
			// no new refresh broadcast.
			String textAddress = view.getText().toString().trim();

			// The default address wins when it differs from the shown text; otherwise the network
			// location is used, again only if it differs. For example, shown "A", default "A",
			// network "B" displays "B", sends B's coordinates and sets MAP.
			if (location != null && !textAddress.equals(location.getAddress())) {

				view.setText(location.getAddress());
				// 发送广播刷新列表
				Intent intent = new Intent("refresh");
				intent.putExtra("latitude", location.getLatitude());
				intent.putExtra("longitude", location.getLongitude());
				localBroadcastManager.sendBroadcast(intent);
				// 更新标记为当前是默认地址
				ValueConst.locationType = EnumConst.LocationType.DEFAULTED;

			} else {

				// 否则取出网络定位地址并显示到控件上
				MapLocationRecord netlocation = netLoactionStroage.getLocation();
				if (netlocation != null && !textAddress.equals(netlocation.getAddress())) {
					view.setText(netlocation.getAddress());
					// 发送广播刷新列表
					Intent intent = new Intent("refresh");
					intent.putExtra("latitude", netlocation.getLatitude());
					intent.putExtra("longitude", netlocation.getLongitude());
					localBroadcastManager.sendBroadcast(intent);
					// 更新标记为当前是网络地址
					ValueConst.locationType = EnumConst.LocationType.MAP;
				}
			}

		}

		// The superclass receives every result after the local handling above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {

		// Keeps the bottom buttons in step with swipes; positions other than 0 and 1 are ignored.
		if (position == 0 || position == 1) {
			if (position == 0) {
				btn_greens.setChecked(true);
			} else {
				btn_shops.setChecked(true);
			}
			viewpagerFragment.setCurrentItem(position, true);
		}
	}

	@Override
		protected void onDestroy() {
			// Unregisters both local receivers and the LoginHelper receiver registered in
			// onCreate.
			super.onDestroy();
			if (loginSuccessReceiver != null) { // 取消广播注册
				localBroadcastManager.unregisterReceiver(loginSuccessReceiver);
			}
			if (refreshaddress != null) { // 取消广播注册
				localBroadcastManager.unregisterReceiver(refreshaddress);
			}
			// 注销登录接收器
			LoginHelper.unregisterReceiver(ShopHomeActivity.this);
		}
}
