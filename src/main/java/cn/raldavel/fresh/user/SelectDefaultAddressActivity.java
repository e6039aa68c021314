/*
 * Lists the customer's saved delivery addresses and lets them pick one as default, add or edit one
 * through UserAddressActivity, or delete one. Picking a row saves it locally through
 * DefaultLoactionStroage, then sends the update to AddressService and closes with
 * resultCodeUserAddress once the server accepts it. The header button toggles the adapter between
 * mode 0 and mode 1. The adapter calls back into onClickListener for edit and delete taps. The
 * list is reloaded whenever a child screen returns resultCodeUserAddress.
 */
package cn.raldavel.fresh.user;

import android.app.Activity;
import android.app.AlertDialog;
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
import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.address.AddressService;
import cn.raldavel.fresh.common.service.address.CustomerAddress;
import cn.raldavel.fresh.user.adapter.SelectDefaultAddressAdapter;
import cn.raldavel.fresh.user.db.AccoutStroage;
import cn.raldavel.fresh.user.db.DefaultLoactionStroage;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 默认收货地址
 */
public class SelectDefaultAddressActivity extends Activity {

    /**账户异步存储*/
    protected AccoutStroage accountStroage = null;
    /** 默认收货地址 */
    private DefaultLoactionStroage defalutLocation;
    /**
     * Backs the list and holds the current mode. It receives onClickListener, so its edit and
     * delete views report to this activity.
     */
    private SelectDefaultAddressAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_default_address);
        //初始化header布局的数据
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText("选择收货地址");
        Button editBtn = (Button)findViewById(R.id.btnRight);
        editBtn.setText("编辑");
        editBtn.setBackgroundResource(R.drawable.order_btnedit_shape);
        editBtn.setTextColor(Color.parseColor("#6caf14"));
        editBtn.setVisibility(View.VISIBLE);

        // Binds the @OnClick methods below. The header is set up earlier with plain findViewById,
        // since this class sets its layout with setContentView.
        ViewUtils.inject(this);
        accountStroage = new AccoutStroage(this);// 账户异步存储
        adapter = new SelectDefaultAddressAdapter(this,onClickListener);
        ListView lvHistoryAddress = (ListView)findViewById(R.id.lv_history_Selectaddress);
        lvHistoryAddress.setAdapter(adapter);
        lvHistoryAddress.setOnItemClickListener(itemClickListener);
        // Without a stored account no request is made and the list stays empty.
        Account account = accountStroage.getAccount();
        if(account != null){
            //默认加载历史地址
            loadData();
        }
        // Created last, but only read in item clicks, which cannot arrive before onCreate returns.
        defalutLocation = new DefaultLoactionStroage(this);
    }

    //历史地址列表
    private void loadData() {
        AddressService asvc = ServiceUtils.getService(this,
                AddressService.class);
        // Each success rebuilds the adapter from scratch. Failures are ignored and the old rows
        // stay.
        asvc.list(new BussinessCallBack<List<CustomerAddress>>() {

            @Override
            public void onSuccess(
                    ResponseInfo<List<CustomerAddress>> responseInfo) {
                adapter.clear();
                for (CustomerAddress ca : responseInfo.result) {
                    adapter.addHistoryAddress(ca);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onBussinessException(int errorCode, String errorMessage) {

            }
        });
    }

    /*客户地址列表的单项点击事件*/
    private OnItemClickListener itemClickListener = new OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            String tag ="";
            // Rows without a tag keep "", so the equals check below cannot fail on null. Only the
            // row tagged "Add" opens a blank address form.
            if (view.getTag()!=null){
                tag=view.getTag().toString();
            }
            //点击新增收货地址
            if (tag.equals("Add")){
                Intent intent = new Intent(SelectDefaultAddressActivity.this,UserAddressActivity.class);
                startActivityForResult(intent, ConstantCode.requestCodeUserAddress);
            }
            //修改默认收货地址事件
            else{
                // The address comes from the tag on the consignee name view, not from the row view
                // itself.
                CustomerAddress customerAddress = (CustomerAddress) view.findViewById(R.id.tv_consignee_username).getTag();
                if (customerAddress !=null){
                    //修改客户默认收货地址
                    //修改当前列表
                	customerAddress.setDefaultSet(true);
                    //修改默认收货地址存储文件数据
                	DefaultLocationRecord defalutLocationRecord = new DefaultLocationRecord();
                	defalutLocationRecord.setLatitude(customerAddress.getLatitude());
                	defalutLocationRecord.setLongitude(customerAddress.getLongitude());
                	defalutLocationRecord.setContactName(customerAddress.getContactName());
                	defalutLocationRecord.setAddressid(Long.toString(customerAddress.getId()));
                	defalutLocationRecord.setAddress(customerAddress.getAddress());
                	defalutLocationRecord.setPhone(customerAddress.getPhone());
                	defalutLocationRecord.setIsgps(0);
                	defalutLocation.setLocation(defalutLocationRecord);
                	UpdateData(customerAddress);
                }
            }
        }
    };

    //自定义
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each edit and delete view is expected to carry its CustomerAddress as the tag.
            CustomerAddress customer = (CustomerAddress) view.getTag();
            if (view.getId()==R.id.ivEdit){
                Intent intent = new Intent(SelectDefaultAddressActivity.this,UserAddressActivity.class);
                Bundle bundle = new Bundle();
                // Passing add_id opens UserAddressActivity for this address instead of a new one.
                bundle.putString("add_id", Long.toString(customer.getId()));
                intent.putExtras(bundle);
                startActivityForResult(intent, ConstantCode.requestCodeUserAddress);
            }
            else if(view.getId()==R.id.ivDelete){
                AddressService asvc = ServiceUtils.getService(SelectDefaultAddressActivity.this,AddressService.class);
                asvc.delete(customer.getId(),new BussinessCallBack<Boolean>() {
                    @Override
                    public void onSuccess(ResponseInfo<Boolean> responseInfo) {
                        new AlertDialog.Builder(SelectDefaultAddressActivity.this)
                                .setTitle("提示信息")
                                .setMessage("删除成功")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    // Leaving edit mode and reloading happen only when the user
                                    // confirms the dialog.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        adapter.setModeType(0);
                                        loadData();
                                    }
                                }).show();
                    }
                    @Override
                    public void onBussinessException(int errorCode,
                                                     String errorMessage) {
                        new AlertDialog.Builder(SelectDefaultAddressActivity.this)
                                .setTitle("提示信息")
                                .setMessage("删除失败!")
                                .setPositiveButton("确定", null).show();

                    }
                });
            }
        }
    };


    /**
     *	关闭页面
     * 	@param view
     */
    @OnClick(R.id.ivBack)
    public void blackClick(View view){
        // Always returns resultCodeUserAddress, even when nothing changed.
        this.setResult(ConstantCode.resultCodeUserAddress);
        this.finish();
    }

    /**
     * 编辑收获地址列表
     * @param view
     */
    @OnClick(R.id.btnRight)
    public void btnEditAddressClick(View view){
        // Any mode other than 0 switches back to 0, so the button flips between the two states.
        if (adapter.getModeType() == 0) {
            adapter.setModeType(1);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setModeType(0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the address with its default flag set. On success the screen closes with
     * resultCodeUserAddress; on failure it stays open and shows the server message.
     */
    private void UpdateData(CustomerAddress address) {
        AddressService asvc = ServiceUtils.getService(this, AddressService.class);
        asvc.update(address, new BussinessCallBack<CustomerAddress>() {
            @Override
            public void onBussinessException(int errorCode, String errorMessage) {
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(ResponseInfo<CustomerAddress> responseInfo) {
                //更新成功后退出当前页面
                setResult(ConstantCode.resultCodeUserAddress);
                finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // 从新增地址界面回来
        if (resultCode == ConstantCode.resultCodeUserAddress) {
            loadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
