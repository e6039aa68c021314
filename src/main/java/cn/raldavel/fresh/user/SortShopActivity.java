/*
 * Shows a paged, sortable list of shops matching a keyword and search type taken from the
 * launching intent. onCreate reads the intent, stores the keyword, builds the list and runs the
 * first load, then listens for sort changes and location broadcasts. Every load goes through
 * loadLikeShops, which builds a SortSearchRequest from the current keyword, type, sort and
 * location, with canLoad allowing one request at a time. Sorting by distance needs a network
 * location; without one a dialog waits for the "location_success_action" broadcast, whose receiver
 * reloads.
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

import cn.raldavel.fresh.common.db.SearchKeywordDbManager;
import cn.raldavel.fresh.common.dto.SortSearchRequest;
import cn.raldavel.fresh.common.entity.DetailedShop;
import cn.raldavel.fresh.common.entity.Shop;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.shop.SearchService;
import cn.raldavel.fresh.common.ui.DynamicBox;
import cn.raldavel.fresh.common.ui.PullToRefreshView;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.adapter.RecommendShopAdapter;
import cn.raldavel.fresh.utils.AMapUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

@ContentView(R.layout.activity_recommend_shops)
public class SortShopActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Header title; getIntentData replaces it with a text built from the keyword.
	 */
	private String tag = "关联店铺列表";
	private String progressDialogMsg = "加载中......";
	private String progressDialogMsgLocation = "定位中......";
	@ViewInject(R.id.refreshView)
	private PullToRefreshView refreshView;
	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.radioGroupSort)
	private RadioGroup radioGroupSort;
	private RecommendShopAdapter shopAdapter;
	private SortSearchRequest sortSearchRequest;
	private Intent intent;
	private DynamicBox box;
	/**
	 * Sales is the default order, matching the rbSales button that chooseSortType starts in white.
	 */
	private EnumConst.ShopSortType sortType = EnumConst.ShopSortType.BY_SALES;
	private String keyword = "";
	private EnumConst.SearchType searchType = EnumConst.SearchType.ALL;
	private SearchKeywordDbManager keywordDbManager = null;
	private ProgressDialog progressDialog;
	/**
	 * False from the moment a request is sent until its onFinish callback, so overlapping requests
	 * are refused.
	 */
	private boolean canLoad = true;
	public static int yangpuCompanyId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// The retry button in the no-data view reloads the list from the first row.
		box = new DynamicBox(this, refreshView);
		box.updateNoDataView(R.drawable.icon_no_network, getResources().getString(R.string.str_no_shops_desc), "重新加载",
				null, null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadLikeShops(PullToRefreshView.FreshActionType.REFRESH);
					}
				});
		progressDialog = Utils.createNotCanceledDialog(this, progressDialogMsg);
		// getIntentData must run before initHeader and initLayoutAndData so the title and the
		// first request use the passed keyword and search type.
		getIntentData();
		initHeader(tag);
		initLayoutAndData();
		chooseSortType();
		Utils.registerNewReceiver(this, locationSuccessReceiver, "location_success_action");
	}

	private void getIntentData() {
		try {
			// If an extra is missing or the search type name is unknown, valueOf throws and the
			// catch keeps searchType at ALL; the keyword is still saved below either way.
			keyword = getIntent().getStringExtra("keyword");
			tag = "关于\"" + keyword + "\"的搜索";
			searchType = EnumConst.SearchType.valueOf(getIntent().getStringExtra("searchType"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		keywordDbManager = new SearchKeywordDbManager(this);
		keywordDbManager.saveOrUpdate(keyword);
	}

	private void initLayoutAndData() {
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		shopAdapter = new RecommendShopAdapter(this, R.layout.item_product);
		listView.setAdapter(shopAdapter);
		shopAdapter.setSortType(sortType);
		listView.setOnItemClickListener(this);
		loadLikeShops(PullToRefreshView.FreshActionType.NONE);
	}

	/**
	 * 选择不同的排序方式
	 * 
	 */
	private void chooseSortType() {
		// The default sort button is highlighted before any check change happens.
		RadioButton rbSales = (RadioButton) radioGroupSort.findViewById(R.id.rbSales);
		rbSales.setTextColor(Color.WHITE);
		radioGroupSort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each child is cast to RadioButton; the checked one turns white and the rest
				// grey.
				for (int i = 0; i < group.getChildCount(); i++) {
					RadioButton rb = (RadioButton) group.getChildAt(i);
					if (rb.getId() == checkedId) {
						rb.setTextColor(Color.WHITE);
					} else {
						rb.setTextColor(Color.parseColor("#9a9a9a"));
					}
				}
				switch (checkedId) {
				case R.id.rbSales:
					sortType = EnumConst.ShopSortType.BY_SALES;
					break;
				case R.id.rbGoods:
					sortType = EnumConst.ShopSortType.By_LIKED;
					break;
				case R.id.rbDistance:
					// Without a location the dialog is shown and the method returns without
					// reloading; locationSuccessReceiver later sets distance sorting and reloads.
					if (AMapUtil.mapNetworkLocation != null) {
						sortType = EnumConst.ShopSortType.BY_DISTANCE;
					} else {
						progressDialog.setMessage(progressDialogMsgLocation);
						progressDialog.show();
						return;
					}
					break;
				}

				loadLikeShops(PullToRefreshView.FreshActionType.REFRESH);
			}
		});
	}

	private void loadLikeShops(final PullToRefreshView.FreshActionType freshActionType) {
		// A second request while one is pending is only answered with a toast, e.g. a
		// pull-to-refresh during the first load is dropped.
		if (!canLoad) {
			Utils.toast(this, "还在加载中...");
		} else {
			canLoad = false;
			SearchService searchService = ServiceUtils.getService(this, SearchService.class);
			shopAdapter.setSortType(sortType);
			sortSearchRequest = new SortSearchRequest();
			sortSearchRequest.setSearchType(searchType.name());
			sortSearchRequest.setKeyword(keyword);
			// NONE and REFRESH start at row 0; LOAD_MORE starts after the rows already shown, e.g.
			// 20 rows loaded gives beginRow 20 and asks for rows 20 to 29.
			if (freshActionType == PullToRefreshView.FreshActionType.NONE
					|| freshActionType == PullToRefreshView.FreshActionType.REFRESH) {
				sortSearchRequest.setBeginRow(0);
			} else {
				sortSearchRequest.setBeginRow(shopAdapter.getCount());
			}
			sortSearchRequest.setPageSize(10);
			sortSearchRequest.setSort(sortType.name());
			// Coordinates are sent only when a location is known.
			if (AMapUtil.mapNetworkLocation != null) {
				sortSearchRequest.setLatitude(String.valueOf(AMapUtil.mapNetworkLocation.getLatitude()));
				sortSearchRequest.setLongitude(String.valueOf(AMapUtil.mapNetworkLocation.getLongitude()));
			}
			// The full loading layout is shown only over an empty list.
			if ((shopAdapter.getCount() == 0)) {
				box.showLoadingLayout();
			}
			searchService.likeShopsByNameAndSort(sortSearchRequest, new BussinessCallBack<List<DetailedShop>>() {
				@Override
				public void onSuccess(ResponseInfo<List<DetailedShop>> responseInfo) {
					// Non-empty results replace the list on NONE or REFRESH and are appended on
					// LOAD_MORE; an empty result keeps the current rows and only toasts when there
					// are some.
					if (Utils.listIsValid(responseInfo.result)) {
						if (freshActionType == PullToRefreshView.FreshActionType.NONE
								|| freshActionType == PullToRefreshView.FreshActionType.REFRESH) {
							shopAdapter.clear();
						}
						shopAdapter.addRows(responseInfo.result);
						shopAdapter.notifyDataSetChanged();
					} else {
						if (shopAdapter.getCount() > 0) {
							switch (freshActionType) {
							case NONE:
								Utils.toast(SortShopActivity.this, "没有搜索到相关信息");
								break;
							case REFRESH:
								Utils.toast(SortShopActivity.this, "亲,已经是最新的");
								break;
							case LOAD_MORE:
								Utils.toast(SortShopActivity.this, "没有搜索到更多的相关信息");
								break;
							}
						}
					}
				}

				@Override
				public void onBussinessException(int errorCode, String errorMessage) {
					Utils.toast(SortShopActivity.this, errorMessage);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					canLoad = true;
					refreshView.revert(PullToRefreshView.FreshActionType.NONE);
					if (shopAdapter.getCount() == 0) {
						box.showNoDataLayout();
					} else {
						box.hideAll();
					}
				}
			});
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadLikeShops(PullToRefreshView.FreshActionType.LOAD_MORE);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		loadLikeShops(PullToRefreshView.FreshActionType.REFRESH);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter may return null for a position, which is reported with a toast instead of
		// opening the shop.
		Shop shopDTO = shopAdapter.getItem(position);
		if (shopDTO != null) {
			intent = new Intent(SortShopActivity.this, ShopProductListActivity.class);
			intent.putExtra("shopId", shopDTO.getId());
			// Product id 0 is passed as a long so the extra has the long type.
			intent.putExtra("productId", 0l);
			startActivity(intent);
		} else {
			Utils.toast(SortShopActivity.this, "此推荐店铺不存在 ");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration made at the end of onCreate.
		Utils.unregisterReceiver(this, locationSuccessReceiver);
	}

	// 获取定位成功的广播
	private BroadcastReceiver locationSuccessReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the dialog shown when distance sorting was chosen; switches to distance only
			// if that button is still checked, and reloads in every case.
			progressDialog.dismiss();
			if (radioGroupSort.getCheckedRadioButtonId() == R.id.rbDistance)
				sortType = EnumConst.ShopSortType.BY_DISTANCE;
			loadLikeShops(PullToRefreshView.FreshActionType.REFRESH);
		}
	};
}
