/*
 * Shows a pageable list of nearby shops, fetched from a shop service by latitude and longitude.
 * onCreateView restores the last cached map location, builds a request from the current filter
 * fields and loads the first page. Three buttons open one shared popup of filter options; picking
 * an option changes a distance, sort or delivery field and reloads from scratch. Header pull,
 * footer pull and a "refresh" local broadcast carrying new coordinates all reuse currShopRequest,
 * which LoadData sends, with results added to lvShopAdapter.
 */
package cn.raldavel.fresh.user.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.raldavel.fresh.common.ado.MapLocationRecord;
import cn.raldavel.fresh.common.entity.Shop;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.shop.ShopNearbyRequest;
import cn.raldavel.fresh.common.service.shop.ShopService;
import cn.raldavel.fresh.common.ui.PullToRefreshView;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.BaseActivity;
import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.user.ShopProductListActivity;
import cn.raldavel.fresh.user.adapter.LvPullDownAdapter;
import cn.raldavel.fresh.user.adapter.LvShopAdapter;
import cn.raldavel.fresh.user.db.DefaultLoactionStroage;
import cn.raldavel.fresh.user.db.MapLoactionStroage;
import cn.raldavel.fresh.user.db.ShopPullDownStroage;
import cn.raldavel.fresh.utils.ValueConst;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 店铺列表
 */
public class ShopListFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    // 下拉框的相关控件
    private PopupWindow popupWindow = null;

    /**
     * Adapter for the popup's option list; setpdAdapter replaces it before each popup opens,
     * choosing mode 0 or 1 from textNum.
     */
    private LvPullDownAdapter pdAdapter;
    /**
     * Backs pdAdapter and records which popup option was chosen, through setItemStatus with a
     * name, true and a small index.
     */
    private ShopPullDownStroage shopPullDownStroage;

    /**
     * DB保存数量
     */
    private TextView textNum;

    /**
     * 列表加载适配器
     */
    private LvShopAdapter lvShopAdapter;

    @ViewInject(R.id.refreshView)
    private PullToRefreshView refreshView;

    @ViewInject(R.id.lv_shops)
    private ListView lvShops;

    /**
     * 是否能加载数据
     */
    private boolean needLoad;
    /**
     * Cleared before each fresh load and set again in onFinish once the request completes.
     */
    private boolean canLoad = false;


    // 默认的配送费
    private String latitude = "";
    private String longitude = "";
    /**
     * Delivery filter sent as deliveryInfo: 1 for the no-limit option, 2 for no delivery fee, 3
     * for no minimum order.
     */
    private int shipFee = 1;
    /**
     * Sort key sent to the service: "DEFAULT" or "BY_STAR", set by the sort popup.
     */
    private String sortType = "DEFAULT";

    /**
     * Request reused by header pull, footer pull and the broadcast receiver; filter picks replace
     * it with a fresh one from defaultShopNearbyRequest.
     */
    private ShopNearbyRequest currShopRequest = new ShopNearbyRequest();
    /**
     * Distance filter in metres (500, 1000 or 2000), or 0 when "全部" is picked.
     */
    private int sortValue = 0;
    /**
     * Page size for every request built by defaultShopNearbyRequest.
     */
    private final int eachRequestSize = 10;// 标准每次加载条数
    /**
     * Created once in onCreateView and shown by every LoadData call that reaches the service.
     */
    private ProgressDialog progressDialog = null;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // xUtils injection below fills the @ViewInject fields from this view, so refreshView and
        // lvShops are only usable after it.
        View view = inflater.inflate(R.layout.shoplist_fragment, null);
        ViewUtils.inject(this, view);
        refreshView.onHeaderRefreshComplete();
        refreshView.onFooterRefreshComplete();
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        // The adapter has to exist before defaultShopNearbyRequest runs, because that method reads
        // its begin row.
        lvShopAdapter = new LvShopAdapter(getActivity(), R.layout.shop_item);
        // An empty footer view is added before setAdapter; the item click listener ignores rows
        // without a Shop tag.
        lvShops.addFooterView(Utils.createEmptyView(getActivity()));
        lvShops.setAdapter(lvShopAdapter);
        // Must be created before the first LoadData call, which shows it.
        progressDialog = Utils.createProgressDialog(getActivity(), "加载中......");
        lvShops.setOnItemClickListener(ItemClickListener);

        // 获取当前最后位置的缓存记录
        getLocation();
        //获取默认的查询值
        currShopRequest = defaultShopNearbyRequest();
        // Runs after getLocation and defaultShopNearbyRequest, so the first request already
        // carries the cached coordinates and the default filters.
        LoadData(currShopRequest, true);
        shopPullDownStroage = new ShopPullDownStroage(getActivity());
        pdAdapter = new LvPullDownAdapter(getActivity(), shopPullDownStroage, 0);
        // textNum holds "0" until a popup option is picked and "1" after, and setpdAdapter reads
        // it to choose the adapter mode.
        textNum = (TextView) view.findViewById(R.id.textSavenum);
        IntentFilter intentFilter = new IntentFilter();
        // The receiver is registered on the host's local broadcast manager, so the host must be a
        // BaseActivity.
        intentFilter.addAction("refresh");
        ((BaseActivity) getActivity()).localBroadcastManager.
                registerReceiver(broadcastReceiver, intentFilter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView.
        ((BaseActivity) getActivity()).localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles "refresh" broadcasts: when both coordinates are present it stores them, clears the
     * list and reloads from row 0 with the current filters kept.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // An intent with no extras makes getExtras() return null, so these reads throw;
                // the catch below swallows it and the broadcast is ignored.
                String lat = intent.getExtras().getString("latitude");
                String lon = intent.getExtras().getString("longitude");
                if (lat != null && lon != null) {
                    latitude = intent.getExtras().getString("latitude");
                    longitude = intent.getExtras().getString("longitude");

                    if (currShopRequest != null) {
                        currShopRequest.setLatitude(latitude);
                        currShopRequest.setLongitude(longitude);
                    }

                    canLoad = false;
                    lvShopAdapter.clearShop();
                    // Resetting to row 0 makes this a first-page load, matching isRefresh true,
                    // which clears the adapter again on success.
                    currShopRequest.setBeginRow(0);
                    LoadData(currShopRequest, true);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    /**
     * PullDown初始化加载
     */
    private void setpdAdapter() {
        // Mode 0 is used only while no option has been picked yet; any pick sets textNum to "1",
        // so later popups use mode 1.
        if (textNum.getText().equals("0")) {
            pdAdapter = new LvPullDownAdapter(getActivity(),
                    shopPullDownStroage, 0);
        } else {
            pdAdapter = new LvPullDownAdapter(getActivity(),
                    shopPullDownStroage, 1);
        }
    }

    /**
     * 不限 下拉框
     *
     * @param v
     */
    @OnClick(R.id.btn_alltype)
    public void allTypeClick(View v) {
        // Each button rebuilds the option adapter first, since opPuDown clears and refills
        // pdAdapter and binds it to the popup list.
        setpdAdapter();
        opPuDown(v);

    }

    /**
     * 店铺排序 下拉框
     *
     * @param v
     */
    @OnClick(R.id.btn_shoporder)
    public void sortClick(View v) {
        setpdAdapter();
        opPuDown(v);
    }

    /**
     * 送达时间 下拉框
     *
     * @param v
     */
    @OnClick(R.id.btn_shopsendtime)
    public void sendTimeClick(View v) {
        setpdAdapter();
        opPuDown(v);
    }

    /**
     * 弹出下拉框1,2,3
     *
     * @param v
     */
    private void opPuDown(final View v) {
        // getTop and getLeft are relative to the button's parent, not the screen, and set both the
        // popup height and the drop-down offset.
        int y = v.getTop();
        int x = v.getLeft();

        WindowManager wm = getActivity().getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // The popup and its layout are built once and reused; its size is fixed at creation.
        // Example: a 1920-pixel-tall display with y = 100 gives a 1820-pixel-tall popup spanning
        // the full width.
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.pull_down, null);
            popupWindow = new PopupWindow(view, width, height - y);
        }
        ListView lvPd = (ListView) popupWindow.getContentView().findViewById(R.id.lv_pd);
        pdAdapter.clearAllItem();
        // The clicked button's id picks the option set: four distances, two sort orders or three
        // delivery choices.
        switch (v.getId()) {
            case R.id.btn_alltype:
                pdAdapter.addItem("500m");
                pdAdapter.addItem("1000m");
                pdAdapter.addItem("2000m");
                pdAdapter.addItem("全部");
                break;
            case R.id.btn_shoporder:
                pdAdapter.addItem("默认排序");
                pdAdapter.addItem("按评分排序");
                break;
            case R.id.btn_shopsendtime:
                pdAdapter.addItem("配送费用不限");
                pdAdapter.addItem("无配送费用");
                pdAdapter.addItem("无起送费用");
                break;
        }
        lvPd.setAdapter(pdAdapter);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with focusable and outside-touchable so that
        // touches outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置popupWindow的位置
        popupWindow.showAsDropDown(v, -x, y + 2);
        lvPd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
                // findViewById on the clicked button itself returns it only for its own id, so two
                // of these three are null; each branch below only uses the button whose options
                // were shown.
                Button btn_alltype = (Button) v.findViewById(R.id.btn_alltype);
                Button btn_shoporder = (Button) v.findViewById(R.id.btn_shoporder);
                Button btn_shopsendtime = (Button) v.findViewById(R.id.btn_shopsendtime);
                TextView tv = (TextView) itemView.findViewById(R.id.tv_pd_item);

                // 不限下拉框项目
                if (tv.getText().equals("500m")) {
                    textNum.setText("1");
                    lvShopAdapter.clearShop();
                    shopPullDownStroage.setItemStatus(tv.getText().toString(),
                            true, 0);
                    btn_alltype.setText(tv.getText() + "");
                    canLoad = false;
                    // Each option clears the list, changes one filter field and builds a fresh
                    // request, so the other two filters keep their last picked values.
                    sortValue = 500;
                    // Built after clearShop, so the begin row it reads comes from the emptied
                    // adapter.
                    ShopNearbyRequest req = defaultShopNearbyRequest();
                    currShopRequest = req;
                    LoadData(req, true);
                } else if (tv.getText().equals("1000m")) {
                    textNum.setText("1");
                    lvShopAdapter.clearShop();
                    shopPullDownStroage.setItemStatus(tv.getText().toString(),
                            true, 1);
                    canLoad = false;
                    sortValue = 1000;
                    btn_alltype.setText(tv.getText() + "");
                    ShopNearbyRequest req = defaultShopNearbyRequest();
                    currShopRequest = req;
                    LoadData(req, true);
                } else if (tv.getText().equals("2000m")) {
                    textNum.setText("1");
                    lvShopAdapter.clearShop();
                    shopPullDownStroage.setItemStatus(tv.getText().toString(),
                            true, 2);
                    canLoad = false;
                    sortValue = 2000;
                    btn_alltype.setText(tv.getText() + "");
                    ShopNearbyRequest req = defaultShopNearbyRequest();
                    currShopRequest = req;
                    LoadData(req, true);
                } else if (tv.getText().equals("全部")) {
                    textNum.setText("1");
                    lvShopAdapter.clearShop();
                    shopPullDownStroage.setItemStatus(tv.getText().toString(),
                            true, 3);
                    canLoad = false;
                    sortValue = 0;
                    btn_alltype.setText(tv.getText() + "");
                    ShopNearbyRequest req = defaultShopNearbyRequest();
                    currShopRequest = req;
                    LoadData(req, true);
                }
                // 店铺排序
                if (tv.getText().equals("默认排序")) {
                    textNum.setText("1");
                    lvShopAdapter.clearShop();
                    shopPullDownStroage.setItemStatus(tv.getText().toString(),
                            true, 1);
                    canLoad = false;
                    btn_shoporder.setText(tv.getText() + "");
                    // Sort picks keep the current distance and delivery values, since only
                    // sortType changes before the request is rebuilt.
                    sortType = "DEFAULT";
                    ShopNearbyRequest req = defaultShopNearbyRequest();
                    currShopRequest = req;
                    LoadData(req, true);
                } else if (tv.getText().equals("按评分排序")) {
                    textNum.setText("1");
                    lvShopAdapter.clearShop();
                    shopPullDownStroage.setItemStatus(tv.getText().toString(),
                            true, 1);
                    canLoad = false;
                    btn_shoporder.setText(tv.getText() + "");
                    sortType = "BY_STAR";
                    ShopNearbyRequest req = defaultShopNearbyRequest();
                    currShopRequest = req;
                    LoadData(req, true);
                }

                // 送达时间
                if (tv.getText().equals("配送费用不限")) {
                    textNum.setText("1");
                    lvShopAdapter.clearShop();
                    shopPullDownStroage.setItemStatus(tv.getText().toString(),
                            true, 2);
                    canLoad = false;
                    btn_shopsendtime.setText(tv.getText() + "");
                    // Delivery picks reuse the shared shipFee field, which
                    // defaultShopNearbyRequest copies into deliveryInfo.
                    shipFee = 1;
                    ShopNearbyRequest req = defaultShopNearbyRequest();
                    currShopRequest = req;
                    LoadData(req, true);
                } else if (tv.getText().equals("无配送费用")) {
                    textNum.setText("1");
                    lvShopAdapter.clearShop();
                    shopPullDownStroage.setItemStatus(tv.getText().toString(),
                            true, 2);
                    canLoad = false;
                    btn_shopsendtime.setText(tv.getText() + "");
                    shipFee = 2;
                    ShopNearbyRequest req = defaultShopNearbyRequest();
                    currShopRequest = req;
                    LoadData(req, true);
                } else if (tv.getText().equals("无起送费用")) {
                    textNum.setText("1");
                    lvShopAdapter.clearShop();
                    shopPullDownStroage.setItemStatus(tv.getText().toString(),
                            true, 2);
                    canLoad = false;
                    btn_shopsendtime.setText(tv.getText() + "");
                    shipFee = 3;
                    ShopNearbyRequest req = defaultShopNearbyRequest();
                    currShopRequest = req;
                    LoadData(req, true);
                }
                // The popup closes on any item tap, including one whose text matches no label.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

            }
        });
    }

    /**
     * 默认的查询条件
     *
     * @return
     */
    private ShopNearbyRequest defaultShopNearbyRequest() {
        // Builds a request from the current filter fields and coordinates; the address is always
        // blank and the page size is always eachRequestSize.
        ShopNearbyRequest req = new ShopNearbyRequest();
        req.setLatitude(latitude);
        req.setLongitude(longitude);
        req.setDeliveryInfo(shipFee);
        req.setBeginRow(lvShopAdapter.getBeginRow());
        req.setPageSize(eachRequestSize);
        req.setAddress("");
        req.setSort(sortType);
        req.setSortValue(sortValue);
        return req;
    }

    /**
     * Sends req to the shop service; isRefresh true means a first-page load that replaces the
     * list, false means a next-page load that appends to it.
     */
    private void LoadData(final ShopNearbyRequest req, final boolean isRefresh) {
        // locationIsValid returns true, so the request is always sent and the else branch never
        // runs.
        if (locationIsValid(req)) {
            ShopService service = ServiceUtils.getService(getActivity(), ShopService.class);
            Log.i("ShopNearbyRequestShopNearbyRequest", req.toString());
            progressDialog.show();
            service.nearby(req, new BussinessCallBack<List<Shop>>() {
                @Override
                public void onSuccess(ResponseInfo<List<Shop>> responseInfo) {

                    // Clearing inside the callback, and not only before the call, keeps the list
                    // from showing old and new rows together.
                    if (isRefresh) {
                        lvShopAdapter.clearShop();
                    }
                    // An empty page brings a toast whose wording depends on whether this was a
                    // refresh or a page load.
                    if (responseInfo.result.size() <= 0) {
                        if (isRefresh) {
                            Utils.toast(getActivity(), "没有加载到店铺！");
                        } else {
                            Utils.toast(getActivity(), "没有加载到更多店铺！");
                        }
                    }
                    for (Shop shop : responseInfo.result) {
                        lvShopAdapter.addShop(shop);
                        Log.i("shop", shop.toString());
                    }
                    lvShopAdapter.notifyDataSetChanged();
                    // needLoad records whether this page returned any shops.
                    needLoad = responseInfo.result.size() > 0;
                }

                @Override
                public void onBussinessException(int errorCode, String errorMessage) {
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Ends whichever pull indicator started this load: the header for
                        // refreshes, the footer for next pages.
                        if (isRefresh) {
                            refreshView.onHeaderRefreshComplete();
                        } else {
                            refreshView.onFooterRefreshComplete();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    canLoad = true;
                }

            });
        } else {
            if (isRefresh) {
                refreshView.onHeaderRefreshComplete();
            } else {
                refreshView.onFooterRefreshComplete();
            }
        }
        // Cleared right after the request is issued, before any result arrives.
        ValueConst.isFirst = false;
    }

    private void getLocation() {
        // Reads the last cached map location; when none is stored, latitude and longitude keep
        // their current values, which start out empty.
        new DefaultLoactionStroage(getActivity());

        MapLoactionStroage loactionStroage = new MapLoactionStroage(
                getActivity());
        MapLocationRecord lastLocation = loactionStroage.getLocation();
        if (lastLocation != null) {
            this.latitude = lastLocation.getLatitude();
            this.longitude = lastLocation.getLongitude();
        }
    }

    // 刷新
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // A footer pull continues from the adapter's begin row, keeping the current filters, and
        // appends the new page.
        currShopRequest.setBeginRow(lvShopAdapter.getBeginRow());
        LoadData(currShopRequest, false);
    }

    // 刷新
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull restarts at row 0, keeping the current filters, and replaces the list.
        currShopRequest.setBeginRow(0);
        LoadData(currShopRequest, true);
    }

    public boolean locationIsValid(final ShopNearbyRequest req) {
        return true;
    }

    public AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Only rows tagged with a Shop open the product list, so untagged rows such as the
            // empty footer do nothing.
            if (view.getTag() != null) {

                Shop shop = (Shop)view.getTag();

                Intent intent = new Intent(getActivity(), ShopProductListActivity.class);
                Bundle ble = new Bundle();
                ble.putLong("shopId", shop.getId());
                // Opens the shop's product list with productId 0 alongside the shop id.
                ble.putLong("productId", 0);
                intent.putExtras(ble);
                startActivity(intent);

            }
        }
    };
}
