/*
 * Shows the nearby shops screen: a ViewPager holding one ShopListFragment under a header whose
 * bd_address text shows the current delivery address. Whenever that address is set, it is written
 * into bd_address and a local "refresh" broadcast carrying latitude and longitude is sent so
 * listeners can reload. The address can come from the location saved in mapStroage at start-up,
 * from a local "Selectamprefresh" broadcast, or from a result returned by the login or address
 * screens. Most of those paths also record in ValueConst.locationType which source was used. The
 * receiver is registered in onCreate and unregistered in onDestroy.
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
import cn.raldavel.fresh.user.fragment.ShopListFragment;
import cn.raldavel.fresh.utils.ValueConst;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取附近的店铺列表
 */
public class NearbyShopListActivity extends AmapActivity implements ViewPager.OnPageChangeListener {
    private final static String TAG = "NearbyShopListActivity";

    @ViewInject(R.id.viewpagerFragment)
    private ViewPager viewpagerFragment;
    /**
     * Pages for the ViewPager; addFragment adds the shop list fragment, and onCreate calls it
     * once, so the list holds one entry.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Last location read from mapStroage by checkLocalAddress, kept as the result of that read.
     */
    private MapLocationRecord defaultLocation;
    /**
     * Created first in onCreate, before the receiver and checkLocalAddress, since both read the
     * saved location from it.
     */
    private MapLoactionStroage mapStroage;
    /**
     * Listens for "Selectamprefresh" on the local broadcast manager between onCreate and
     * onDestroy.
     */
    private BroadcastReceiver refreshaddress;
    /**
     * Built lazily in addFragment and reused if already set.
     */
    private Fragment shopListFragment;
    private HomeFragmentAdapter adapter = null;

    /**
     * With this override the base class registration step does nothing here, so the address comes
     * only from saved records, broadcasts and activity results.
     */
    @Override
    protected void registerLocationReceiver() {
        //空实现，不注册父类的定位监听
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapStroage = new MapLoactionStroage(this);
        CustomerPushUtils customerPushUtils = new CustomerPushUtils(this);
        customerPushUtils.initPushConfig(true);
        TextView title = (TextView) findViewById(R.id.tvTitle);
        title.setText("附近店铺");
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Rereads the saved location from mapStroage rather than from the intent extras; if none
        // is saved, nothing is shown or broadcast. Unlike the other address paths, it leaves
        // ValueConst.locationType unchanged.
        refreshaddress = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MapLocationRecord location = mapStroage.getLocation();
                if (location != null) {
                    TextView bdAddressTextView = (TextView) findViewById(R.id.bd_address);
                    bdAddressTextView.setText(location.getAddress());
                    Intent intentHome = new Intent("refresh");
                    intentHome.putExtra("latitude", location.getLatitude());
                    intentHome.putExtra("longitude", location.getLongitude());
                    localBroadcastManager.sendBroadcast(intentHome);
                }
            }
        };
        //判断有无手动定位，有优先显示手动定位
        checkLocalAddress();
        // Attaches the shop list page after the saved address, if any, has been shown and
        // broadcast.
        addFragment();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Selectamprefresh");
        // The matching unregister is in onDestroy, on the same local broadcast manager.
        localBroadcastManager.registerReceiver(refreshaddress, intentFilter);
        LoadUtils.uploadCrashFileDelayed(this, EnumConst.AppType.CUSTOMER);
        findViewById(R.id.LayoutMapSelectAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A null account sends the user to log in first; otherwise they go straight to
                // picking a consignee address. Both results come back through onActivityResult.
                Account account = accountStroage.getAccount();
                if (account == null) {
                    Intent intent = new Intent(NearbyShopListActivity.this, UserLoginActivity.class);
                    startActivityForResult(intent, ConstantCode.requestCodeUserLogin);
                } else {
                    Intent intent = new Intent(NearbyShopListActivity.this, ConsigneeAddressActivity.class);
                    startActivityForResult(intent, ConstantCode.requestCodeConsigneeAddress);
                }
            }
        });
    }

    /**
     * Creates the shop list fragment if needed, then installs the one-page adapter and makes this
     * activity the page change listener.
     */
    private void addFragment() {
        if (shopListFragment == null) {
            shopListFragment = new ShopListFragment();
        }
        // All four checks guard the parse: a missing intent, extras or key, or an empty string,
        // skip it. A non-numeric value such as "abc" is caught below without effect, and the
        // parsed number is not kept.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("Greenstype") != null
                && !"".equals(getIntent().getExtras().getString("Greenstype"))) {
            try {
                Integer.parseInt(getIntent().getExtras().getString("Greenstype"));
            } catch (NumberFormatException e) {
            }
        }
        fragmentList.add(shopListFragment);
        adapter = new HomeFragmentAdapter(getSupportFragmentManager(), fragmentList);
        viewpagerFragment.setAdapter(adapter);
        viewpagerFragment.setOnPageChangeListener(this);

    }

    /**
     * Picks the address source by result. resultCodeConsigneeAddress reads netLoactionStroage and
     * marks MAP; 102 reads defalutLocationStroage and marks DEFAULTED. The first two branches test
     * only resultCode, while the third also needs requestCodeUserAddressLis. In each branch a null
     * record leaves the screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == ConstantCode.resultCodeConsigneeAddress) {
            MapLocationRecord location = netLoactionStroage.getLocation();
            if (location != null) {
                TextView bdAddressTextView = (TextView) findViewById(R.id.bd_address);
                bdAddressTextView.setText(location.getAddress());
                Intent intent = new Intent("refresh");
                intent.putExtra("latitude", location.getLatitude());
                intent.putExtra("longitude", location.getLongitude());
                localBroadcastManager.sendBroadcast(intent);
                ValueConst.locationType = EnumConst.LocationType.MAP;
            }

        } else if (resultCode == 102) {
            DefaultLocationRecord location = defalutLocationStroage.getLocation();
            if (location != null) {
                TextView bdAddressTextView = (TextView) findViewById(R.id.bd_address);
                bdAddressTextView.setText(location.getAddress());
                Intent intent = new Intent("refresh");
                intent.putExtra("latitude", location.getLatitude());
                intent.putExtra("longitude", location.getLongitude());
                localBroadcastManager.sendBroadcast(intent);
                ValueConst.locationType = EnumConst.LocationType.DEFAULTED;
            }
        } else if (requestCode == ConstantCode.requestCodeUserAddressLis && resultCode == ConstantCode.resultCodeUserChangedAddress) {
            //选了收货地址处理
            DefaultLocationRecord location = defalutLocationStroage.getLocation();

            // Compares against the trimmed text shown now, so a refresh is sent only when the
            // address differs. Example: shown "A", default record "A", map record "B" gives "B"
            // with MAP; if both records equal "A", nothing is sent.
            TextView bdAddressTextView = (TextView) findViewById(R.id.bd_address);
            String textAddress = bdAddressTextView.getText().toString().trim();
            if (location != null && !textAddress.equals(location.getAddress())) {
                bdAddressTextView.setText(location.getAddress());

                Intent intent = new Intent("refresh");
                intent.putExtra("latitude", location.getLatitude());
                intent.putExtra("longitude", location.getLongitude());
                localBroadcastManager.sendBroadcast(intent);
                ValueConst.locationType = EnumConst.LocationType.DEFAULTED;

            } else {
                MapLocationRecord map_location = netLoactionStroage.getLocation();
                if (map_location != null && !textAddress.equals(map_location.getAddress())) {
                    bdAddressTextView.setText(map_location.getAddress());
                    Intent intent = new Intent("refresh");
                    intent.putExtra("latitude", map_location.getLatitude());
                    intent.putExtra("longitude", map_location.getLongitude());
                    localBroadcastManager.sendBroadcast(intent);
                    ValueConst.locationType = EnumConst.LocationType.MAP;
                }
            }
        }
        // The base class still receives every result after the branches above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the address saved in mapStroage, if any, and broadcasts its coordinates; with nothing
     * saved, the bd_address text is left as is.
     */
    private void checkLocalAddress() {
        TextView bdAddressTextView = (TextView) findViewById(R.id.bd_address);
        defaultLocation = mapStroage.getLocation();
        if (defaultLocation != null) {
            bdAddressTextView.setText(defaultLocation.getAddress());
            Intent intent = new Intent("refresh");
            intent.putExtra("latitude", defaultLocation.getLatitude());
            intent.putExtra("longitude", defaultLocation.getLongitude());
            localBroadcastManager.sendBroadcast(intent);
            ValueConst.locationType = EnumConst.LocationType.DEFAULTED;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * For position 0 or 1, asks the pager to move with smooth scrolling to the page being
     * scrolled; other positions are ignored.
     */
    @Override
    public void onPageScrolled(int position, float arg1, int arg2) {
        if ((position == 0) || (position == 1)) {
            viewpagerFragment.setCurrentItem(position, true);
        }

    }

    @Override
    public void onPageSelected(int arg0) {
    }

    /**
     * Sets the layout holding the pager, title and address views that onCreate looks up.
     */
    @Override
    public void initContentView() {
        setContentView(R.layout.activity_nearby_shop_list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        localBroadcastManager.unregisterReceiver(refreshaddress);
    }


}
