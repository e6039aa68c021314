/*
 * Lets the user pick a delivery address from a list whose row tags choose the action: 0 starts a
 * network location request, 1 opens a map picker, 2 opens the address editor, and 8 makes a saved
 * address the default. Saved addresses come from AddressService into the adapter, whose mode
 * switches between selecting (0) and editing (1). Choosing a default writes it to both local
 * location stores, broadcasts "Selectamprefresh", sends the update to the server and finishes with
 * result 102. A location fix arrives through locationSuccessReceiver, which is registered in
 * onCreate and unregistered in onDestroy.
 */
package cn.raldavel.fresh.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.raldavel.fresh.common.ConstantCode;
import cn.raldavel.fresh.common.ado.DefaultLocationRecord;
import cn.raldavel.fresh.common.ado.MapLocationRecord;
import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.address.AddressService;
import cn.raldavel.fresh.common.service.address.CustomerAddress;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.adapter.ConsigneeAddressAdapter;
import cn.raldavel.fresh.user.db.AccoutStroage;
import cn.raldavel.fresh.user.db.DefaultLoactionStroage;
import cn.raldavel.fresh.user.db.MapLoactionStroage;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 收货地址
 * 
 */
public class ConsigneeAddressActivity extends BaseActivity {

	private ConsigneeAddressAdapter adapter;
	private DefaultLoactionStroage defalutLocation;
	private MapLocationRecord mapLocationRecord;
	/**
	 * Two separate MapLoactionStroage instances exist: mapls is written when a saved address
	 * becomes the default, and mapStroage is read when a location fix arrives.
	 */
	private MapLoactionStroage mapStroage;
	private MapLoactionStroage mapls;
	private String progressDialogMsg = "定位中...";
	private ProgressDialog progressDialog = null;
	protected AccoutStroage accountStroage = null;
	/**
	 * Blocks a second location request while one is pending; only the receiver resets it, and only
	 * once a stored location is found.
	 */
	private boolean isLocating = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before content is added to the window, so it runs ahead of super.onCreate and
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consignee_address);

		this.progressDialog = Utils.createNotCanceledDialog(this, progressDialogMsg);
		mapls = new MapLoactionStroage(this);
		accountStroage = new AccoutStroage(this);
		defalutLocation = new DefaultLoactionStroage(this);
		mapStroage = new MapLoactionStroage(this);
		this.registerNewReceiver(locationSuccessReceiver, "location_success_action");

		((TextView) this.findViewById(R.id.tvTitle)).setText("选择收货地址");
		Button editBtn = (Button) this.findViewById(R.id.btnRight);
		editBtn.setText("编辑");
		editBtn.setBackgroundResource(R.drawable.order_btnedit_shape);
		editBtn.setTextColor(Color.parseColor("#6caf14"));
		editBtn.setVisibility(View.VISIBLE);

		// Binds the @OnClick methods below (back and edit) to their views, so it must run after
		// setContentView.
		ViewUtils.inject(this);

		adapter = new ConsigneeAddressAdapter(this, onClickListener);
		ListView lvHistoryAddress = (ListView) this.findViewById(R.id.lv_history_address);
		lvHistoryAddress.setAdapter(adapter);
		lvHistoryAddress.setOnItemClickListener(itemClickListener);

		// Saved addresses are requested only when a stored account exists; otherwise no address
		// request is made.
		Account account = accountStroage.getAccount();
		if (account != null) {
			loadData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(locationSuccessReceiver);
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row's view tag must be an Integer set by the adapter; its value picks the branch
			// below.
			int tag = (Integer) view.getTag();
			Intent inet = null;
			switch (tag) {
			case 0:
				location();
				break;
			case 1:
				inet = new Intent(ConsigneeAddressActivity.this, SelectAmapActivity.class);
				startActivity(inet);
				// This screen is closed after the map picker starts, so going back from the picker
				// skips it.
				finish();
				break;
			case 2:
				Intent intent = new Intent(ConsigneeAddressActivity.this, UserAddressActivity.class);
				startActivityForResult(intent, ConstantCode.requestCodeUserAddress);
				break;
			case 8:
				// In edit mode a tap on a saved address does nothing; only the edit and delete
				// icons react.
				if(adapter.getModeType()==1){
					return;
				}
				// The row carries its CustomerAddress as the tag of the username TextView.
				CustomerAddress address = (CustomerAddress) view.findViewById(R.id.tv_consignee_username).getTag();
				if (address != null) {
					address.setDefaultSet(true);
					DefaultLocationRecord defaultLocation = new DefaultLocationRecord();
					defaultLocation.setLatitude(address.getLatitude());
					defaultLocation.setLongitude(address.getLongitude());
					defaultLocation.setContactName(address.getContactName());
					defaultLocation.setAddressid(Long.toString(address.getId()));
					defaultLocation.setAddress(address.getAddress());
					defaultLocation.setPhone(address.getPhone());
					defaultLocation.setIsgps(0);
					// The map store gets only coordinates and address text, while the default
					// store below gets the full contact record.
					mapls.setLocation(address.getLatitude(),address.getLongitude(), address.getAddress());
					ConsigneeAddressActivity.this.defalutLocation.setLocation(defaultLocation);
					Intent intentmap = new Intent("Selectamprefresh");
					intentmap.putExtra("Isdefault", "True");
					localBroadcastManager.sendBroadcast(intentmap);
					// The server update runs asynchronously and the activity finishes right after,
					// so its result is not waited for; a failure only shows a toast through the
					// application context.
					UpdateData(address);
					setResult(102);
					finish();
				}
				break;
			}
		}
	};

	private OnClickListener onClickListener = new OnClickListener() {

		public void onClick(View v) {
			// Both the edit and delete icons carry the row's address as their view tag.
			final CustomerAddress address = (CustomerAddress) v.getTag();
			if (v.getId() == R.id.ivEdit) {
				Intent intent = new Intent(ConsigneeAddressActivity.this, UserAddressActivity.class);
				Bundle bundle = new Bundle();
				// Passing the id as a string under "add_id" opens the editor for this address; row
				// tag 2 uses the same request code without it.
				bundle.putString("add_id", Long.toString(address.getId()));
				intent.putExtras(bundle);
				startActivityForResult(intent, ConstantCode.requestCodeUserAddress);
			} else if (v.getId() == R.id.ivDelete) {
				AddressService asvc = ServiceUtils.getService(ConsigneeAddressActivity.this,AddressService.class);
				asvc.delete(address.getId(), new BussinessCallBack<Boolean>() {
					
					@Override
					public void onBussinessException(int errorCode,String errorMessage) {
						new AlertDialog.Builder(ConsigneeAddressActivity.this).setTitle("提示信息").setMessage("删除失败!").setPositiveButton("确定",null).show();
					}
					
					@Override
					public void onSuccess(ResponseInfo<Boolean> response) {
						new AlertDialog.Builder(ConsigneeAddressActivity.this).setTitle("提示信息").setMessage("删除成功").setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// After a delete, the list returns to select mode and
										// reloads; if the deleted address was the default, the
										// stored default is cleared and the screen closes.
										adapter.setModeType(0);
										loadData();
										if (address.isDefaultSet()) {
											backBehindGetCurrLocation(true);
										}
									}
								}).show();
					}
				});
			}
		}
	};

	// 定位
	private BroadcastReceiver locationSuccessReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The fix is read from storage, not from the intent; if nothing is stored yet, the
			// dialog stays up and isLocating stays true.
			mapLocationRecord = ConsigneeAddressActivity.this.mapStroage.getLocation();
			if (mapLocationRecord != null) {
				isLocating = false;
				progressDialog.dismiss();
				
				// Unlike the default-address path, no "Isdefault" extra is sent here.
				localBroadcastManager.sendBroadcast(new Intent("Selectamprefresh"));
				
				finish();
			}
		}
	};

	/**
	 * 定位
	 */
	private void location() {
		if (isLocating) {
			Utils.toast(this, "请稍后,正在定位中...");
		} else {
			isLocating = true;
			this.progressDialog.show();
			Intent intent = new Intent();
			intent.setAction("location_action");
			// The request goes out as a local broadcast carrying the enum constant's name as a
			// string; the reply is expected on "location_success_action".
			intent.putExtra("LocationActionType", EnumConst.LocationActionType.NETWORK_START_LOCATION.name());
			localBroadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * 回退并自动获取/刷新当前位置
	 */
	private void backBehindGetCurrLocation(boolean isDeletedDefaultLocation) {
		if (isDeletedDefaultLocation) {
			defalutLocation.deleteDefaultLocation();
		}
		// A static field, so the location type set here is seen by every MapLoactionStroage user.
		MapLoactionStroage.mapLocationType = EnumConst.MapLocationType.CURRENT;
		setResult(ConstantCode.resultCodeConsigneeAddress);
		finish();
	}

	// 返回
	@OnClick(R.id.ivBack)
	public void blackClick(View v) {
		finish();
	}

	/**
	 * 编辑地址
	 * @param v
	 */
	@OnClick(R.id.btnRight)
	public void btnEditAddressClick(View v){
		// Toggles between mode 0 (select) and 1 (edit); notifyDataSetChanged redraws the rows in
		// the new mode.
		if(this.adapter.getModeType()==0){
			this.adapter.setModeType(1);
			this.adapter.notifyDataSetChanged();
		}else{
			this.adapter.setModeType(0);
			this.adapter.notifyDataSetChanged();
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return with the user-address result code reloads the list; requestCode is not
		// checked.
		if(resultCode == ConstantCode.resultCodeUserAddress){
			adapter.setModeType(0);
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取历史地址
	 */
	private void loadData() {
		AddressService asvc = ServiceUtils.getService(this, AddressService.class);
		asvc.list(new BussinessCallBack<List<CustomerAddress>>() {

			@Override
			public void onSuccess(ResponseInfo<List<CustomerAddress>> response) {
				// Clearing first makes a reload replace the list; errors are ignored and leave the
				// old list shown.
				adapter.clear();
				for (CustomerAddress ca : response.result) {
					adapter.addHistoryAddress(ca);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onBussinessException(int errorCode, String errorMessage) {
			}
		});
	}
	
	/**
	 * 选中新地址更新常用地址
	 */
	private void UpdateData(CustomerAddress address) {
		AddressService asvc = ServiceUtils.getService(this, AddressService.class);
		asvc.update(address, new BussinessCallBack<CustomerAddress>() {

			@Override
			public void onSuccess(ResponseInfo<CustomerAddress> response) {

			}

			@SuppressLint("ShowToast")
			@Override
			public void onBussinessException(int errorCode, String errorMessage) {
				Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
