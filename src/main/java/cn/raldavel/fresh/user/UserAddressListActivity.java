/*
 * Shows the user's addresses and handles actions on them. loadData fetches the list and refills
 * both the adapter and the addresses list in one pass, so a row position indexes the matching
 * address. A tap marks that address as default, stores it locally as the default delivery
 * location, and updates the server. A long press asks for confirmation and then deletes. Both
 * actions reload the list after success and set a result code, so the caller knows the default may
 * have changed. Adding opens UserAddressActivity, and the list reloads when that screen reports a
 * save.
 */
package cn.raldavel.fresh.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import cn.raldavel.fresh.common.ConstantCode;
import cn.raldavel.fresh.common.ado.DefaultLocationRecord;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.address.AddressService;
import cn.raldavel.fresh.common.service.address.CustomerAddress;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.adapter.AddressAdapter;
import cn.raldavel.fresh.user.db.DefaultLoactionStroage;
import cn.raldavel.fresh.user.entity.AddressItem;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址管理：列表、新增、编辑（行内按钮）、点击设为默认（返回 602）、长按删除。
 */
@ContentView(R.layout.activity_user_address_list)
public class UserAddressListActivity extends BaseActivity {

	private final String tag = "地址管理";

	@ViewInject(R.id.listAddress)
	private ListView listAddress;

	private AddressAdapter adapter;
	/** 与列表行一一对应的地址 */
	private List<CustomerAddress> addresses = new ArrayList<CustomerAddress>();
	/**
	 * Local store of the default delivery location; a tap writes it, and deleting the default
	 * address clears it.
	 */
	private DefaultLoactionStroage defalutLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		super.initHeader(tag);
		defalutLocation = new DefaultLoactionStroage(this);

		adapter = new AddressAdapter(this);
		listAddress.setAdapter(adapter);
		listAddress.setOnItemClickListener(itemClickListener);
		listAddress.setOnItemLongClickListener(itemLongClickListener);
		loadData();
	}

	private void loadData() {
		AddressService asvc = ServiceUtils.getService(this, AddressService.class);
		asvc.list(new BussinessCallBack<List<CustomerAddress>>() {
			@Override
			public void onSuccess(ResponseInfo<List<CustomerAddress>> response) {
				// Both lists are cleared first, so a reload replaces rows instead of appending; a
				// null result leaves an empty list.
				adapter.clear();
				addresses.clear();
				if (response.result != null) {
					for (CustomerAddress ca : response.result) {
						addresses.add(ca);
						AddressItem item = new AddressItem();
						item.setAddressId(ca.getId());
						item.setUserName(ca.getContactName());
						item.setStrMobile(ca.getPhone());
						item.setStrAddress(ca.getAddress());
						item.setDefaultAddress(ca.isDefaultSet());
						adapter.addRow(item);
					}
				}
				// This is called even when the result is null, so the cleared rows disappear from
				// the view.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onBussinessException(int errorCode, String errorMessage) {
				Utils.toast(UserAddressListActivity.this, errorMessage);
			}
		});
	}

	/** 点击设为默认收货地址 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position comes straight from the ListView and indexes addresses, relying on the
			// one-to-one fill in loadData.
			CustomerAddress customerAddress = addresses.get(position);
			// No other address is changed here; the reload after success shows the flags as the
			// server returns them.
			customerAddress.setDefaultSet(true);
			DefaultLocationRecord defalutLocationRecord = new DefaultLocationRecord();
			defalutLocationRecord.setLatitude(customerAddress.getLatitude());
			defalutLocationRecord.setLongitude(customerAddress.getLongitude());
			defalutLocationRecord.setContactName(customerAddress.getContactName());
			defalutLocationRecord.setAddressid(Long.toString(customerAddress.getId()));
			defalutLocationRecord.setAddress(customerAddress.getAddress());
			defalutLocationRecord.setPhone(customerAddress.getPhone());
			defalutLocationRecord.setIsgps(0);
			// The local default is written immediately, before the server replies.
			defalutLocation.setLocation(defalutLocationRecord);

			AddressService asvc = ServiceUtils.getService(UserAddressListActivity.this, AddressService.class);
			asvc.update(customerAddress, new BussinessCallBack<CustomerAddress>() {
				@Override
				public void onSuccess(ResponseInfo<CustomerAddress> response) {
					// Tells the caller the default changed, even though this screen stays open.
					setResult(ConstantCode.resultCodeUserChangedAddress);
					Utils.toast(UserAddressListActivity.this, "已设为默认地址");
					loadData();
				}

				@Override
				public void onBussinessException(int errorCode, String errorMessage) {
					Utils.toast(UserAddressListActivity.this, errorMessage);
				}
			});
		}
	};

	/** 长按删除 */
	private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			final CustomerAddress customerAddress = addresses.get(position);
			new AlertDialog.Builder(UserAddressListActivity.this).setTitle("提示信息")
					.setMessage("确定删除该地址？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							delete(customerAddress);
						}
					}).setNegativeButton("取消", null).show();
			// Returning true consumes the long press, so the tap handler, which would set the
			// default, does not also fire.
			return true;
		}
	};

	private void delete(final CustomerAddress customerAddress) {
		AddressService asvc = ServiceUtils.getService(this, AddressService.class);
		asvc.delete(customerAddress.getId(), new BussinessCallBack<Boolean>() {
			@Override
			public void onSuccess(ResponseInfo<Boolean> response) {
				// 删除的是默认地址时，本地默认地址也清除
				if (customerAddress.isDefaultSet()) {
					defalutLocation.deleteDefaultLocation();
					setResult(ConstantCode.resultCodeUserChangedAddress);
				}
				Utils.toast(UserAddressListActivity.this, "删除成功");
				loadData();
			}

			@Override
			public void onBussinessException(int errorCode, String errorMessage) {
				Utils.toast(UserAddressListActivity.this, "删除失败!");
			}
		});
	}

	// 新增地址
	@OnClick(R.id.btn_add)
	public void addClick(View v) {
		Intent intent = new Intent(this, UserAddressActivity.class);
		startActivityForResult(intent, ConstantCode.requestCodeUserAddress);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 新增或编辑（AddressAdapter 的编辑按钮）保存后刷新
		if (resultCode == ConstantCode.resultCodeUserAddress) {
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
