/*
 * Shows a brand hall screen: a header with a search box, a grid of recommended companies and shop
 * sort buttons, placed above a pull-to-refresh list of recommended shops. Every load goes through
 * recommendBrandsInfo. It builds a MarketLocationRequest from the current sort, the paging offset
 * and the last known network location, then fills both adapters from the response. The canLoad
 * flag lets only one request run at a time, and only the first successful response fills the
 * company grid. Sorting by distance waits for a location broadcast when no location is known yet.
 */
package cn.raldavel.fresh.user;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.RecommendBrands;
import cn.raldavel.fresh.common.entity.Shop;
import cn.raldavel.fresh.common.entity.market.MarketCompany;
import cn.raldavel.fresh.common.entity.market.MarketLocationRequest;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.market.MarketService;
import cn.raldavel.fresh.common.ui.PullToRefreshView;
import cn.raldavel.fresh.common.ui.PullToRefreshView.FreshActionType;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.adapter.CompanyAdapter;
import cn.raldavel.fresh.user.adapter.RecommendShopAdapter;
import cn.raldavel.fresh.utils.AMapUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_yangpu_info)
public class BrandsMuseumActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private final String tag = "品牌馆";
	private String progressDialogMsg = "加载中......";
	private String progressDialogMsgLocation = "定位中......";

	private ListView listViewShop;
	private View headerView;

	private RecommendShopAdapter shopAdapter;
	private View viewCompany, viewShop;
	private CompanyAdapter companyAdapter;
	private RadioGroup radioGroupShops;
	private GridView gridViewCompanies;

	private PullToRefreshView refreshView;
	private EditText etToSearch;

	private Intent intent;

	/**
	 * Static, so all instances share one value; each request sends it as its company id.
	 */
	public static int defaultCompanyId = 0;
	private ProgressDialog progressDialog;
	/**
	 * Current shop sort. It starts as BY_SALES, which matches the rbSales button that
	 * initMenuHeaders paints white.
	 */
	private EnumConst.ShopSortType sortType = EnumConst.ShopSortType.BY_SALES;
	/**
	 * Holds the latest response: a refresh replaces it, and a load-more merges into it.
	 */
	private RecommendBrands recommendBrands = new RecommendBrands();
	private MarketLocationRequest marketLocationRequest;
	/**
	 * Set after the first successful response. From then on the company grid is left untouched, so
	 * only the first response's companies appear.
	 */
	private boolean hasSuccessLoad = false;
	/**
	 * Cleared when a request starts and set again in its onFinish, so a second request made while
	 * one is in flight is refused with a toast.
	 */
	boolean canLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate sets up content, because window features can't be
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Order matters: init creates the progress dialog, initLayout creates the shop adapter,
		// and recommendBrandsInfo uses both. This first call passes NONE, so no dialog is shown
		// and rows start at 0.
		init();
		initLayout();
		recommendBrandsInfo(FreshActionType.NONE);
	}

	// 热门品牌
	private void initHeaderView() {
		// Inflated with no parent so initLayout can later add it as a list header; initMenuHeaders
		// and initRecommendCompanies look up their views inside it.
		headerView = LayoutInflater.from(BrandsMuseumActivity.this).inflate(
				R.layout.layout_brands_header, null);
		etToSearch = (EditText) headerView.findViewById(R.id.etToSearch);
		etToSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(BrandsMuseumActivity.this,
						SearchActivity.class);
				// Tells the search screen to search companies and shops.
				intent.putExtra("searchType", EnumConst.SearchType.COMPANY_SHOP.name());
				startActivity(intent);
			}
		});
		// 优秀品牌和优秀店铺
		initMenuHeaders();
		// 推荐品牌
		initRecommendCompanies();

	}

	private void initLayout() {
		// The header is built first because addHeaderView below needs it.
		initHeaderView();
		// 下拉刷新
		refreshView = (PullToRefreshView) findViewById(R.id.refreshView);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		// 推荐店铺
		listViewShop = (ListView) findViewById(R.id.listView);
		// Passing false for isSelectable keeps the header from firing item clicks, but it still
		// takes list position 0, which onItemClick offsets.
		listViewShop.addHeaderView(headerView, null, false);
		shopAdapter = new RecommendShopAdapter(BrandsMuseumActivity.this,
				R.layout.item_product);
		listViewShop.setAdapter(shopAdapter);
		shopAdapter.setSortType(sortType);
		listViewShop.setOnItemClickListener(BrandsMuseumActivity.this);

	}

	private void initMenuHeaders() {
		// 优秀品牌
		viewCompany = headerView.findViewById(R.id.viewCompany);
		((TextView) viewCompany.findViewById(R.id.tvTitle)).setText("优秀品牌");
		viewShop = headerView.findViewById(R.id.viewShop);
		((TextView) viewShop.findViewById(R.id.tvTitle)).setText("优秀店铺");
		
		LinearLayout llCompaniesMore = (LinearLayout) viewCompany
				.findViewById(R.id.llMore);
		llCompaniesMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intent = new Intent(BrandsMuseumActivity.this,
						BrandListActivity.class);
				startActivity(intent);

			}
		});

		LinearLayout llShopsMore = (LinearLayout) viewShop
				.findViewById(R.id.llMore);
		llShopsMore.setVisibility(View.GONE);
		viewShop.findViewById(R.id.viewMark).setBackgroundColor(0xfffca328);
		llShopsMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intent = new Intent(BrandsMuseumActivity.this,
						RecommendShopListActivity.class);
				startActivity(intent);

			}
		});

		((RadioGroup) viewCompany.findViewById(R.id.radioGroupSort))
				.setVisibility(View.INVISIBLE);

		// 优秀店铺
		radioGroupShops = (RadioGroup) viewShop
				.findViewById(R.id.radioGroupSort);
		((RadioButton) radioGroupShops.findViewById(R.id.rbSales))
				.setTextColor(Color.WHITE);
		// 优秀店铺的排序方式
		radioGroupShops
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Paints the checked button white and every other button grey.
						for (int i = 0; i < group.getChildCount(); i++) {
							RadioButton rb = (RadioButton) group.getChildAt(i);
							if (rb.getId() == checkedId) {
								rb.setTextColor(Color.WHITE);
							} else {
								rb.setTextColor(Color.parseColor("#9a9a9a"));
							}
						}
						switch (checkedId) {
						case R.id.rbSales: {
							sortType = EnumConst.ShopSortType.BY_SALES;
							break;
						}
						case R.id.rbGoods: {
							sortType = EnumConst.ShopSortType.By_LIKED;
							break;
						}
						case R.id.rbDistance: {
							// With no known location the sort type stays unchanged and no request
							// is made; the dialog stays up until locationSuccessReceiver dismisses
							// it and reloads.
							if (AMapUtil.mapNetworkLocation != null)
								sortType = EnumConst.ShopSortType.BY_DISTANCE;
							else {
								progressDialog
										.setMessage(progressDialogMsgLocation);
								progressDialog.show();
								return;
							}
							break;
						}
						}
						// A sort change that gets here reloads from row 0.
						recommendBrandsInfo(FreshActionType.REFRESH);
					}
				});
	}

	private void initRecommendCompanies() {

		gridViewCompanies = (GridView) headerView
				.findViewById(R.id.gridViewCompanies);
		companyAdapter = new CompanyAdapter(BrandsMuseumActivity.this,
				R.layout.item_pop_product);
		gridViewCompanies.setAdapter(companyAdapter);
		gridViewCompanies.setOnItemClickListener(BrandsMuseumActivity.this);
		// 上下左右边距和中心间距
		autoRecommentCompanies(20f);

	}

	/**
	 * Sizes the company images once the grid has been laid out, since getWidth returns 0 before
	 * layout.
	 */
	private void autoRecommentCompanies(final float padding) {
		ViewTreeObserver viewTreeObserver = gridViewCompanies
				.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					private boolean hasGetParams = false;

					@Override
					public void onGlobalLayout() {
						// The listener is never removed, so this flag limits the work to the first
						// layout pass. Example: width 1080 px, density 3 and padding 20 give 1080
						// − 20·2·3·3 = 720, so each of the 3 columns gets 240 px.
						if (!hasGetParams) {
							hasGetParams = true;
							float density = getResources()
									.getDisplayMetrics().density;
							int imageWidth = Math.round(
									gridViewCompanies.getWidth() - padding * 2
											* 3 * density) / 3;
							companyAdapter.updateView(imageWidth);
						}
					}
				});

	}

	private void init() {
		// The user can't cancel this dialog; only code dismisses it.
		progressDialog = Utils.createNotCanceledDialog(
				BrandsMuseumActivity.this, progressDialogMsgLocation);
		// Paired with the unregister call in onDestroy.
		Utils.registerNewReceiver(this, locationSuccessReceiver,
				"location_success_action");
		findViewById(R.id.ivBack).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tvTitle)).setText("品牌馆");
		Button btnRight = ((Button) findViewById(R.id.btnRight));
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.unregisterReceiver(this, locationSuccessReceiver);
	}

	/**
	 * Runs when a location-success broadcast arrives. It hides the locating dialog, switches to
	 * distance sort if that button is checked, and reloads from row 0 with whatever sort is
	 * current.
	 */
	private BroadcastReceiver locationSuccessReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			progressDialog.dismiss();
			if (radioGroupShops.getCheckedRadioButtonId() == R.id.rbDistance)
				sortType = EnumConst.ShopSortType.BY_DISTANCE;
			recommendBrandsInfo(FreshActionType.REFRESH);
		}

	};

	private void recommendBrandsInfo(final FreshActionType freshActionType) {
		// Refuses to start while an earlier request has not reached onFinish.
		if (!canLoad) {
			Utils.toast(BrandsMuseumActivity.this, "已经在加载中...");
			return;
		}
		canLoad = false;
		MarketService marketService = ServiceUtils.getService(this,
				MarketService.class);
		// The adapter is told the sort before the data arrives.
		shopAdapter.setSortType(sortType);
		marketLocationRequest = new MarketLocationRequest();
		marketLocationRequest.setCompanyId(defaultCompanyId);
		// 获取更多
		if (freshActionType == FreshActionType.NONE
				|| freshActionType == FreshActionType.REFRESH)
			marketLocationRequest.setBeginRow(0);
		else
			marketLocationRequest.setBeginRow(shopAdapter.getCount());

		// Pages hold 16 rows. With the beginRow chosen above, a load-more after 16 listed shops
		// asks for rows 16 to 31, while NONE and REFRESH always restart at 0.
		marketLocationRequest
				.setPageSize(16);
		marketLocationRequest.setSort(sortType.name());
		// Coordinates are sent only when a network location is known; otherwise the request
		// carries none.
		if (AMapUtil.mapNetworkLocation != null) {
			marketLocationRequest.setLatitude(String
					.valueOf(AMapUtil.mapNetworkLocation.getLatitude()));
			marketLocationRequest.setLongitude(String
					.valueOf(AMapUtil.mapNetworkLocation.getLongitude()));
		}

		progressDialog.setMessage(progressDialogMsg);
		// The first load from onCreate runs without the dialog; refreshes, sort changes and
		// load-more show it.
		if (freshActionType != FreshActionType.NONE)
			progressDialog.show();

		marketService.recommendBrandsInfo(marketLocationRequest,
				new BussinessCallBack<RecommendBrands>() {

					@Override
					public void onSuccess(ResponseInfo<RecommendBrands> responseInfo) {
						// A first load or refresh replaces the stored response and empties the
						// shop list. A load-more keeps the list, takes the new companies and
						// appends the new shops to the stored ones.
						if (freshActionType == FreshActionType.NONE
								|| freshActionType == FreshActionType.REFRESH) {
							recommendBrands = responseInfo.result;
							shopAdapter.clear();
						} else {
							recommendBrands.setRecommendCompanies(responseInfo.result.getRecommendCompanies());
							recommendBrands.getRecommendShops().addAll(responseInfo.result.getRecommendShops());
						}
						// The grid shows companies from the first success only; later responses do
						// not change it.
						if (!hasSuccessLoad) {
							companyAdapter.clear();
							companyAdapter
									.addRows(recommendBrands
											.getRecommendCompanies());
							companyAdapter.notifyDataSetChanged();
						}

						// Only the newly fetched shops are added. After a refresh the list holds
						// just this page, and after a load-more it grows by one page.
						shopAdapter.addRows(responseInfo.result
								.getRecommendShops());
						hasSuccessLoad = true;
						shopAdapter.notifyDataSetChanged();
					}

					@Override
					public void onBussinessException(int errorCode,
							String errorMessage) {
						Utils.toast(BrandsMuseumActivity.this, errorMessage);

					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Resets the pull-to-refresh header or footer, hides the dialog and
						// reopens canLoad; without this, every later load would be refused.
						refreshView.revert(FreshActionType.NONE);
						progressDialog.dismiss();
						canLoad = true;
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 点击某个店铺的子商品跳转
		switch (parent.getId()) {
		case R.id.listView: {
			// Position 0 is the list header, so shop positions are shifted by one.
			Shop shopDTO = shopAdapter.getItem(position - 1);
			if (shopDTO != null) {
				intent = new Intent(this, ShopProductListActivity.class);
				intent.putExtra("shopId", shopDTO.getId());
				intent.putExtra("productId", 0L);
				startActivity(intent);

			} else {
				Utils.toast(this, "此推荐店铺不存在 ");
			}
			break;
		}
		// 点击某个品牌下的店铺列表
		case R.id.gridViewCompanies: {
			MarketCompany marketCompany = companyAdapter.getItem(position);
			if (marketCompany != null) {
				intent = new Intent(BrandsMuseumActivity.this,
						ShopListActivity.class);
				// Hands the whole company object to the shop list screen as an extra.
				intent.putExtra("marketCompany", marketCompany);
				startActivity(intent);

			} else {
				Utils.toast(this, "此推荐品牌不存在 ");
			}
			break;
		}
		}

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pulling up loads the next page after the rows already listed.
		recommendBrandsInfo(FreshActionType.LOAD_MORE);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pulling down reloads from row 0.
		recommendBrandsInfo(FreshActionType.REFRESH);
	}
}
