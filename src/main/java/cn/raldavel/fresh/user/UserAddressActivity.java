/*
 * Creates or edits a delivery address, and the optional add_id extra selects edit mode. onCreate
 * first makes sure an account exists; if not, it sends the user to login and resumes in
 * onActivityResult. loadData then fetches the address into the form. saveClick validates the form,
 * reuses the fetched object or builds a new one, fills missing coordinates from local storage
 * through setLocation, and calls create or update. Only a successful save sets the result code and
 * closes the screen.
 */
package cn.raldavel.fresh.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.raldavel.fresh.common.ConstantCode;
import cn.raldavel.fresh.common.ado.DefaultLocationRecord;
import cn.raldavel.fresh.common.ado.MapLocationRecord;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.address.AddressService;
import cn.raldavel.fresh.common.service.address.CustomerAddress;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.db.AccoutStroage;
import cn.raldavel.fresh.user.db.DefaultLoactionStroage;
import cn.raldavel.fresh.user.db.MapLoactionStroage;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 新增/编辑收货地址。String extra "add_id"：地址id，没有则新增。保存成功返回 600。
 */
@ContentView(R.layout.activity_user_address)
public class UserAddressActivity extends BaseActivity {

	@ViewInject(R.id.et_user_address_contacts)
	private EditText et_user_address_contacts;
	@ViewInject(R.id.et_user_address_phone)
	private EditText et_user_address_phone;
	@ViewInject(R.id.et_user_address)
	private EditText et_user_address;

	/**
	 * Null means add mode; it decides the header title and whether loadData fetches anything. In
	 * edit mode the address field stays null until the fetch returns, which saveClick checks.
	 */
	private String addId;
	/** 正在编辑的地址，新增时为 null */
	private CustomerAddress address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Extras may be absent, as when the list's add button starts this screen, and addId then
		// stays null.
		if (getIntent().getExtras() != null) {
			addId = getIntent().getExtras().getString("add_id");
		}
		super.initHeader(addId == null ? "新增收货地址" : "编辑收货地址");

		// 未登录先去登录
		if (new AccoutStroage(this).getAccount() == null) {
			Intent intent = new Intent(this, UserLoginActivity.class);
			// Loading waits for the login result; onActivityResult then either loads or closes.
			startActivityForResult(intent, ConstantCode.requestCodeUserLogin);
		} else {
			loadData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any login outcome other than success closes this screen, including the user backing out.
		if (requestCode == ConstantCode.requestCodeUserLogin) {
			if (resultCode == ConstantCode.resultCodeUserLoginSucceed) {
				loadData();
			} else {
				finish();
			}
		}
	}

	/**
	 * 编辑时读取地址
	 */
	private void loadData() {
		if (addId == null) {
			return;
		}
		AddressService asvc = ServiceUtils.getService(this, AddressService.class);
		// addId must hold a decimal number for parseLong. A null result leaves the form empty and
		// address null, so saving keeps being refused.
		asvc.get(Long.parseLong(addId), new BussinessCallBack<CustomerAddress>() {
			@Override
			public void onSuccess(ResponseInfo<CustomerAddress> response) {
				address = response.result;
				if (address != null) {
					et_user_address_contacts.setText(address.getContactName());
					et_user_address_phone.setText(address.getPhone());
					et_user_address.setText(address.getAddress());
				}
			}

			@Override
			public void onBussinessException(int errorCode, String errorMessage) {
				Utils.toast(UserAddressActivity.this, errorMessage);
			}
		});
	}

	@OnClick(R.id.btnCommit)
	public void saveClick(View v) {
		String contactName = et_user_address_contacts.getText().toString().trim();
		String phone = et_user_address_phone.getText().toString().trim();
		String strAddress = et_user_address.getText().toString().trim();
		if (contactName.equals("")) {
			Utils.toast(this, "联系人不能为空!");
			return;
		} else if (phone.equals("")) {
			Utils.toast(this, "联系电话不能为空!");
			return;
		} else if (strAddress.equals("")) {
			Utils.toast(this, "详细地址不能为空!");
			return;
		}
		// Without this check, a save in edit mode made before the fetch returns would find address
		// null and create a new address instead of updating.
		if (addId != null && address == null) {
			// 地址还未读取到
			Utils.toast(this, "地址读取中，请稍后");
			return;
		}

		// Edits are written into the fetched object itself, so fields the form does not show are
		// kept as loaded.
		boolean isNew = (address == null);
		CustomerAddress ca = isNew ? new CustomerAddress() : address;
		ca.setContactName(contactName);
		ca.setPhone(phone);
		ca.setAddress(strAddress);
		// 没有经纬度时 getter 返回 ""
		if (ca.getLatitude().equals("") || ca.getLongitude().equals("")) {
			// Coordinates are filled only when one is missing, so an edited address keeps its
			// stored position.
			setLocation(ca);
		}

		BussinessCallBack<CustomerAddress> callBack = new BussinessCallBack<CustomerAddress>() {
			@Override
			public void onSuccess(ResponseInfo<CustomerAddress> response) {
				Utils.toast(UserAddressActivity.this, "保存成功");
				// The list screen reloads when it sees this code.
				setResult(ConstantCode.resultCodeUserAddress);
				finish();
			}

			@Override
			public void onBussinessException(int errorCode, String errorMessage) {
				Utils.toast(UserAddressActivity.this, errorMessage);
			}
		};
		AddressService asvc = ServiceUtils.getService(this, AddressService.class);
		if (isNew) {
			asvc.create(ca, callBack);
		} else {
			asvc.update(ca, callBack);
		}
	}

	/**
	 * 地址的经纬度取当前的地图位置，没有则取默认收货位置
	 */
	private void setLocation(CustomerAddress ca) {
		// The current map location wins over the stored default. When neither exists, the
		// coordinates stay as they were.
		MapLocationRecord mapLocation = new MapLoactionStroage(this).getLocation();
		if (mapLocation != null) {
			ca.setLatitude(mapLocation.getLatitude());
			ca.setLongitude(mapLocation.getLongitude());
			return;
		}
		DefaultLocationRecord defaultLocation = new DefaultLoactionStroage(this).getLocation();
		if (defaultLocation != null) {
			ca.setLatitude(defaultLocation.getLatitude());
			ca.setLongitude(defaultLocation.getLongitude());
		}
	}
}
