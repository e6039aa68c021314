/*
 * Shows a paged list of recommended shops fetched from MarketService, sorted by sales, by likes or
 * by distance as chosen in a radio group. Every fetch goes through recommendShops, which builds a
 * MarketLocationRequest from the current sort type, the static company id and, when known, the
 * current location. Refresh actions restart at row 0 and replace the adapter's rows, while
 * load-more appends from the adapter's current count. Distance sorting needs a location, so
 * without one a dialog waits for the "location_success_action" broadcast, whose receiver then
 * reloads the list. The receiver is registered in onCreate and unregistered in onDestroy, and
 * tapping a row opens that shop's product list.
 */
package cn.raldavel.fresh.user;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.raldavel.fresh.common.entity.DetailedShop;
import cn.raldavel.fresh.common.entity.Shop;
import cn.raldavel.fresh.common.entity.market.MarketLocationRequest;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.market.MarketService;
import cn.raldavel.fresh.common.ui.PullToRefreshView;
import cn.raldavel.fresh.common.ui.PullToRefreshView.FreshActionType;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.adapter.DetailedShopAdapter;
import cn.raldavel.fresh.utils.AMapUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 推荐店铺
 */
@ContentView(R.layout.activity_recommend_shops)
public class RecommendShopListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private Intent intent;
    private final String tag = "推荐店铺";
    private String progressDialogMsg = "加载中......";// 提示的弹出框
    private String progressDialogMsgLocation = "定位中......";
    private ProgressDialog progressDialog;
    @ViewInject(R.id.refreshView)
    private PullToRefreshView refreshView;
    @ViewInject(R.id.listView)
    private ListView listView;
    private DetailedShopAdapter shopAdapter;
    /**
     * Public and static, so one value is shared by every instance and read on each request; it
     * starts at 0.
     */
    public static int yangpuCompanyId = 0; // 请求推荐店铺时传入的公司id
    @ViewInject(R.id.radioGroupSort)
    private RadioGroup radioGroupSort;
    /**
     * Copied into the adapter and into the request's sort field on every recommendShops call.
     */
    private EnumConst.ShopSortType sortType = EnumConst.ShopSortType.BY_SALES; //默认销量排序
    /**
     * Rebuilt from scratch on every recommendShops call, so the field only holds the most recent
     * request.
     */
    private MarketLocationRequest marketLocationRequest; // 请求的时候先构造出这个对象供后面使用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // One dialog serves both loading and locating; callers set its message before each show.
        this.progressDialog = Utils.createNotCanceledDialog(this, progressDialogMsg);
        super.initHeader(tag);
        initLayoutAndData();
        chooseSortType();
        // The receiver field is assigned by its initializer before onCreate runs, so it is
        // non-null here.
        Utils.registerNewReceiver(this, locationSuccessReceiver, "location_success_action");
    }

    /**
     * 初始化一些UI展示
     */
    private void initLayoutAndData() {
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        shopAdapter = new DetailedShopAdapter(this, R.layout.shop_item); //设置适配器
        listView.setAdapter(shopAdapter);
        shopAdapter.setSortType(sortType);
        listView.setOnItemClickListener(this);
        // NONE counts as a fresh load, so the first request starts at row 0 and clears the adapter
        // on success.
        recommendShops(FreshActionType.NONE);
    }

    private void chooseSortType() {
        ((RadioButton) radioGroupSort.findViewById(R.id.rbSales)).setTextColor(Color.WHITE);
        radioGroupSort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbSales:
                        sortType = EnumConst.ShopSortType.BY_SALES;
                        break;
                    case R.id.rbGoods:
                        sortType = EnumConst.ShopSortType.By_LIKED;
                        break;
                    case R.id.rbDistance:
                        // 若还没有经纬度，则展示定位中的progressDialog，等待定位成功的广播
                        if (AMapUtil.mapNetworkLocation == null) {
                            progressDialog.setMessage(progressDialogMsgLocation);
                            progressDialog.show();
                            // Returning here leaves sortType, the text colours and the list as
                            // they were, but the group still reports rbDistance as checked, which
                            // locationSuccessReceiver looks at once the location arrives.
                            return;
                        } else {
                            sortType = EnumConst.ShopSortType.BY_DISTANCE;
                        }
                        break;
                }
                // 选中项字体变成白色，其余变成灰色
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) group.getChildAt(i);
                    if (rb.getId() == checkedId)
                        rb.setTextColor(Color.WHITE);
                    else
                        rb.setTextColor(Color.parseColor("#9a9a9a"));
                }
                // 排序后重新查询店铺
                recommendShops(FreshActionType.REFRESH);
            }
        });
    }


    /**
     * 推荐店铺
     *
     * @param freshActionType
     */
    private void recommendShops(final FreshActionType freshActionType) {
        MarketService marketService = ServiceUtils.getService(this, MarketService.class);
        shopAdapter.setSortType(sortType);
        marketLocationRequest = new MarketLocationRequest();
        marketLocationRequest.setCompanyId(yangpuCompanyId);
        // Example: with 20 rows shown, LOAD_MORE sends beginRow 20 and, with page size 10, asks
        // for rows 20 to 29.
        if (freshActionType == FreshActionType.NONE || freshActionType == FreshActionType.REFRESH)
            marketLocationRequest.setBeginRow(0);// 下拉刷新,从0开始请求
        else
            marketLocationRequest.setBeginRow(shopAdapter.getCount());// 上拉加载,从已经有的数目开始请求
        marketLocationRequest.setPageSize(10);
        // The enum constant's name is sent as the sort value, for example "BY_SALES".
        marketLocationRequest.setSort(sortType.name());
        // Coordinates are sent only when a location exists, so sorting by sales or likes still
        // works before locating has finished.
        if (AMapUtil.mapNetworkLocation != null) {
            marketLocationRequest.setLatitude(String.valueOf(AMapUtil.mapNetworkLocation.getLatitude()));
            marketLocationRequest.setLongitude(String.valueOf(AMapUtil.mapNetworkLocation.getLongitude()));
        }
        progressDialog.setMessage(progressDialogMsg);
        progressDialog.show();
        marketService.recommendShop(marketLocationRequest,new BussinessCallBack<List<DetailedShop>>() {
            public void onSuccess(ResponseInfo<List<DetailedShop>> responseInfo) {
                // On an empty or invalid result the adapter is not cleared, so a refresh that
                // returns nothing keeps the old rows and only shows a toast chosen by the action
                // type.
                if (Utils.listIsValid(responseInfo.result)) {
                    if (freshActionType == FreshActionType.NONE || freshActionType == FreshActionType.REFRESH)
                        shopAdapter.clear(); // 下拉刷新,刷新adapter
                    shopAdapter.addRows(responseInfo.result);
                    shopAdapter.notifyDataSetChanged();
                } else {
                    Utils.toastByFreshActionType(RecommendShopListActivity.this, freshActionType);
                }
            }

            public void onBussinessException(int errorCode, String errorMessage) {
                Utils.toast(RecommendShopListActivity.this, errorMessage);
            }

            public void onFinish() {
                super.onFinish();
                // Resets the pull-to-refresh view and hides the dialog that was shown before the
                // request.
                refreshView.revert(FreshActionType.NONE);
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Pulling up the footer appends the next page after the rows already loaded.
        recommendShops(FreshActionType.LOAD_MORE);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        recommendShops(FreshActionType.REFRESH);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item can be null, which is reported with a toast instead of opening a page.
        Shop shopDTO = this.shopAdapter.getItem(position);
        if (shopDTO != null) {
            intent = new Intent(this, ShopProductListActivity.class);
            intent.putExtra("shopId", shopDTO.getId());
            // The product id is put as a long 0, with no product preselected.
            intent.putExtra("productId", 0l);
            startActivity(intent);
        } else {
            Utils.toast(this, "此推荐店铺不存在 ");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.unregisterReceiver(this, locationSuccessReceiver);
    }

    // 获取经纬度成功
    private BroadcastReceiver locationSuccessReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismisses the locating dialog, switches to distance sorting only if the distance
            // button is still checked, and then reloads from row 0; the request now carries
            // coordinates whatever the sort.
            progressDialog.dismiss();
            if (radioGroupSort.getCheckedRadioButtonId() == R.id.rbDistance)
                sortType = EnumConst.ShopSortType.BY_DISTANCE;
            recommendShops(FreshActionType.REFRESH);
        }
    };
}
