/*
 * Lists a market company's shops in a pull-to-refresh ListView, ten rows per request. loadData
 * builds a LocationShopOfMarketRequest that starts at row 0 for a first load or refresh, and at
 * the current row count for load-more. It queries by location when AMapUtil holds a network
 * location, and without location otherwise. canLoad is cleared while a request runs and set again
 * in onFinish. A DynamicBox shows a loading view or a no-data view, or hides both, depending on
 * whether the adapter has rows. Tapping a row opens that shop's product list.
 */
package cn.raldavel.fresh.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.raldavel.fresh.common.entity.Shop;
import cn.raldavel.fresh.common.entity.market.LocationShopOfMarketRequest;
import cn.raldavel.fresh.common.entity.market.MarketCompany;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.market.MarketService;
import cn.raldavel.fresh.common.ui.DynamicBox;
import cn.raldavel.fresh.common.ui.PullToRefreshView;
import cn.raldavel.fresh.common.ui.PullToRefreshView.FreshActionType;
import cn.raldavel.fresh.common.ui.PullToRefreshView.OnFooterRefreshListener;
import cn.raldavel.fresh.common.ui.PullToRefreshView.OnHeaderRefreshListener;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.adapter.ShopAdapter;
import cn.raldavel.fresh.utils.AMapUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/** 店铺列表 */
@ContentView(R.layout.activity_shop)
public class ShopListActivity extends BaseActivity
		implements OnHeaderRefreshListener, OnFooterRefreshListener, OnItemClickListener {

	@ViewInject(R.id.lv_shops)
	private ListView lvShops;
	@ViewInject(R.id.refreshView)
	private PullToRefreshView refreshView;
	private ShopAdapter shopAdapter;
	/**
	 * Header title; replaced by the company name when a named company is passed in.
	 */
	private String tag = "店铺列表";

	// 网络进度提示框
	private ProgressDialog progressDialog = null;
	/** 加载数据提示信息 */
	private String progressDialogMsg = "加载中 ";
	// 防止重复加载的标识
	boolean canLoad = true;
	/**
	 * Replaced by a new MarketCompany when the extra is missing or its name is empty, so loadData
	 * can always call getId().
	 */
	private MarketCompany marketCompany = null;

	// 上次请求的参数
	private LocationShopOfMarketRequest currReq = new LocationShopOfMarketRequest();
	private DynamicBox box;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Runs before initHeader so that tag already holds the company name when the header is
		// built.
		parseIntentData();
		super.initHeader(tag);
		progressDialog = Utils.createProgressDialog(this, "加载中......");
		initLayoutAndData();
	}

	private void initLayoutAndData() {
		shopAdapter = new ShopAdapter(this, R.layout.shop_item);
		lvShops.setAdapter(shopAdapter);
		lvShops.setOnItemClickListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		// Wraps refreshView. Its no-data view has a reload button that runs a full refresh.
		box = new DynamicBox(this, refreshView);
		box.updateNoDataView(R.drawable.icon_no_network,
				getResources().getString(R.string.str_no_shops_desc), "重新加载", null, null, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						loadData(FreshActionType.REFRESH);
					}
				});
		// NONE is paged like REFRESH: it starts at row 0 and clears old rows when the reply
		// arrives.
		loadData(FreshActionType.NONE);
	}

	private void parseIntentData() {
		try {
			marketCompany = (MarketCompany) getIntent().getSerializableExtra("marketCompany");
			if (marketCompany != null && !"".equals(marketCompany.getName())) {
				tag = marketCompany.getName();
			} else {
				marketCompany = new MarketCompany();
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("没有菜场id传过来，此时为公司的所有店铺，不是某个菜场的店铺列表");
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadData(FreshActionType.LOAD_MORE);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		loadData(FreshActionType.REFRESH);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Shop shop = shopAdapter.getItem(position);
		if (shop != null) {

			Intent intent = new Intent(this, ShopProductListActivity.class);
			intent.putExtra("shopId", shop.getId());
			intent.putExtra("productId", 0l);
			startActivity(intent);

		} else {
			Utils.toast(this, "此店铺为空");
		}
	}

	/** 加载店铺 */
	private void loadData(final FreshActionType freshActionType) {
		// 初始化服务
		final MarketService service = ServiceUtils.getService(this, MarketService.class);
		// 判断是否可以请求数据
		if (Utils.isPreparedToRequestData(this, 0, canLoad, progressDialogMsg)) {
			// Nothing below runs when the readiness check returns false.
			currReq.setCompanyId(marketCompany.getId());
			// For example, with 20 rows already shown, load-more sends beginRow 20 and pageSize
			// 10, while refresh sends beginRow 0.
			if (freshActionType == FreshActionType.REFRESH || freshActionType == FreshActionType.NONE) {
				currReq.setBeginRow(0);
			} else {
				currReq.setBeginRow(shopAdapter.getCount());
			}
			currReq.setPageSize(10);
			// 已有网络定位时按位置查询店铺
			if (AMapUtil.mapNetworkLocation != null) {
				// Coordinates are sent as strings taken from the shared network location.
				currReq.setLatitude(String.valueOf(AMapUtil.mapNetworkLocation.getLatitude()));
				currReq.setLongitude(String.valueOf(AMapUtil.mapNetworkLocation.getLongitude()));
				// canLoad stays false from here until onFinish, for the whole request.
				canLoad = false;
				if (shopAdapter.getCount() == 0) {
					box.showLoadingLayout();
				} 
				service.findShopsByLocation(currReq, new BussinessCallBack<List<Shop>>() {
					@Override
					public void onSuccess(ResponseInfo<List<Shop>> response) {
						// Old rows are dropped only on refresh or first load, and only once a
						// reply arrives, so the list stays filled while waiting.
						if (freshActionType == FreshActionType.REFRESH || freshActionType == FreshActionType.NONE) {
							shopAdapter.clear();
						}
						// An empty page keeps the existing rows; the "no more" toast appears only
						// when rows are already shown.
						if (response.result.size() <= 0) {
							// 没有更多数据时提示
							if (shopAdapter.getCount() > 0) {
								Utils.toastByFreshActionType(ShopListActivity.this, freshActionType);
							}
						} else {
							shopAdapter.addRows(response.result);
						}
						shopAdapter.notifyDataSetChanged();
					}

					@Override
					public void onBussinessException(int errorCode, String errorMessage) {
						Utils.toast(ShopListActivity.this, errorMessage);
						// With no rows, an error shows the no-data view and its reload button;
						// otherwise the list stays visible.
						if(shopAdapter.getCount() == 0) {
							box.showNoDataLayout();
						} else {
							box.hideAll();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if(shopAdapter.getCount() == 0) {
							box.showNoDataLayout();
						} else {
							box.hideAll();
						}
						try {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							// This path reverts the pull-to-refresh view with NONE, while the path
							// without location passes the action type.
							refreshView.revert(FreshActionType.NONE);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						canLoad = true;
					}
				});
			} else {
				// The progress dialog is shown only on the path without location; both paths
				// dismiss it in onFinish.
				progressDialog.show();
				canLoad = false;
				if (shopAdapter.getCount() == 0) {
					box.showLoadingLayout();
				} else {
					box.hideAll();
				}
				service.findShops(currReq, new BussinessCallBack<List<Shop>>() {
					@Override
					public void onSuccess(ResponseInfo<List<Shop>> response) {
						if (freshActionType == FreshActionType.REFRESH || freshActionType == FreshActionType.NONE) {
							shopAdapter.clear();
						}
						if (response.result.size() <= 0) {
							// 没有更多数据时提示
							if (shopAdapter.getCount() > 0) {
								Utils.toastByFreshActionType(ShopListActivity.this, freshActionType);
							}
						} else {
							shopAdapter.addRows(response.result);
						}
						shopAdapter.notifyDataSetChanged();
					}

					@Override
					public void onBussinessException(int errorCode, String errorMessage) {
						Utils.toast(ShopListActivity.this, errorMessage);
						if(shopAdapter.getCount() == 0) {
							box.showNoDataLayout();
						} else {
							box.hideAll();
						}
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
						if(shopAdapter.getCount() == 0) {
							box.showNoDataLayout();
						} else {
							box.hideAll();
						}
						// Ends the header or footer animation that matches the action which
						// started this load.
						refreshView.revert(freshActionType);
						try {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						canLoad = true;
					}
				});
			}
		}
	}
}
