/*
 * Shows a grid of brand companies that the user can pull down to reload or pull up to load more.
 * recommendCompanies sends a MarketService request of 10 rows; a reload starts at row 0, and
 * loading more starts at the adapter's row count. The callback fills or clears the adapter and
 * switches a DynamicBox between loading, no-data and content views. After the first successful
 * answer, a layout listener sizes the grid images to thirds of the grid width. Tapping a cell
 * opens ShopListActivity with that company.
 */
package cn.raldavel.fresh.user;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.raldavel.fresh.common.entity.market.MarketCompany;
import cn.raldavel.fresh.common.entity.market.MarketRequest;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.market.MarketService;
import cn.raldavel.fresh.common.ui.DynamicBox;
import cn.raldavel.fresh.common.ui.PullToRefreshView;
import cn.raldavel.fresh.common.ui.PullToRefreshView.FreshActionType;
import cn.raldavel.fresh.common.ui.PullToRefreshView.OnFooterRefreshListener;
import cn.raldavel.fresh.common.ui.PullToRefreshView.OnHeaderRefreshListener;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.adapter.CompanyAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

@ContentView(R.layout.activity_company)
public class BrandListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, OnHeaderRefreshListener,
		OnFooterRefreshListener {
	
	private final String tag = "优质品牌" ;
	private String progressDialogMsg = "加载中..."; // 进度框消息
	private CompanyAdapter companyAdapter;
	private Intent intent;
	/**
	 * Ensures the image width is calculated on the first layout pass only, even though each
	 * successful load adds another layout listener.
	 */
	private boolean hasGetParams = false; // 是否获取过屏幕参数
	/**
	 * Filled by ViewUtils.inject in onCreate, as are the other ViewInject fields; they are null
	 * until then.
	 */
	@ViewInject(R.id.refreshView)
	private PullToRefreshView refreshView;

	@ViewInject(R.id.gridView)
	private GridView gridView;

	@ViewInject(R.id.layoutBody)
	private LinearLayout layoutBody;

	private DynamicBox box;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不使用sensor设备切换横竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Sets the ContentView layout and injects the fields; it must come before DynamicBox is
		// built, because the box wraps layoutBody.
		ViewUtils.inject(this);

		box = new DynamicBox(this, layoutBody);

		// Tapping the retry button in the no-data view reloads from row 0 as a REFRESH.
		box.updateNoDataView(R.drawable.icon_no_network,
				getResources().getString(R.string.str_no_brands_desc), "重新加载",
				null, null, new OnClickListener() {

					@Override
					public void onClick(View v) {
						recommendCompanies(FreshActionType.REFRESH);
					}
				});
		
		initHeader("品牌列表");
		initRecommendCompanies();
	}

	private void initRecommendCompanies() {
		companyAdapter = new CompanyAdapter(this, R.layout.item_pop_product); // 数据适配器
		gridView.setAdapter(companyAdapter);
		gridView.setOnItemClickListener(this);

		this.refreshView.setOnHeaderRefreshListener(this);
		this.refreshView.setOnFooterRefreshListener(this);

		recommendCompanies(FreshActionType.NONE);
	}

	/**
	 * Waits for layout because the grid width is 0 until the view has been measured.
	 */
	private void autoRecommentCompanies(final float padding) {
		ViewTreeObserver viewTreeObserver = gridView.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						if (!hasGetParams) {
							hasGetParams = true;

							// 获取屏幕像素密度
							float density = getResources()
									.getDisplayMetrics().density;
							// Takes off two paddings per column for three columns and splits what
							// is left into thirds. For example, width 1080, padding 5 and density
							// 3 give 1080 - 90 = 990, and 990 / 3 = 330 px.
							int imageWidth = Math.round(gridView.getWidth()
									- 2 * padding * 3 * density) / 3;

							companyAdapter.updateView(imageWidth);
						}
					}
				});
	}

	/**
	 * 推荐品牌
	 * 
	 * @param freshActionType
	 */
	private void recommendCompanies(final FreshActionType freshActionType) {
		MarketService marketService = ServiceUtils.getService(this,
				MarketService.class);
		MarketRequest marketRequest = new MarketRequest();
		// Company id 0 is sent as a fixed value for every page.
		marketRequest.setCompanyId(0L);
		marketRequest.setPageSize(10);
		if (freshActionType == FreshActionType.NONE
				|| freshActionType == FreshActionType.REFRESH) {
			marketRequest.setBeginRow(0);
		} else {
			// LOAD_MORE continues after the rows already shown; for example, 20 rows held gives
			// begin row 20.
			marketRequest.setBeginRow(companyAdapter.getCount());
		}
		// The full loading view appears only when the grid is empty, so a refresh of a filled grid
		// keeps showing the old rows.
		if (companyAdapter.getCount() == 0) {
			box.showLoadingLayout();
		}

		marketService.companies(marketRequest,
				new BussinessCallBack<List<MarketCompany>>() {

					@Override
					public void onSuccess(
							ResponseInfo<List<MarketCompany>> response) {
						autoRecommentCompanies(5);

						if (freshActionType == FreshActionType.NONE
								|| freshActionType == FreshActionType.REFRESH) {
							// Clears only after a successful answer, so a failed reload leaves the
							// old rows in place.
							companyAdapter.clear();
						}
						if (Utils.listIsValid(response.result)) {
							companyAdapter.addRows(response.result);
						} else if (freshActionType != FreshActionType.NONE
								&& freshActionType != FreshActionType.REFRESH) {
							// An empty page during load-more only shows a toast, while an empty
							// first load or refresh falls through to the no-data view.
							Utils.toast(BrandListActivity.this, "没有加载到数据");
						} else {
							box.showNoDataLayout();
						}
						companyAdapter.notifyDataSetChanged();
					}

					@Override
					public void onBussinessException(int errorCode,
							String errorMessage) {
						// The server's error text is shown as is, and the grid keeps any rows it
						// had.
						Utils.toast(BrandListActivity.this, errorMessage);

						if (companyAdapter.getCount() == 0) {
							box.showNoDataLayout();
						}
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
						
						// Sets the final view from the row count, whichever callback ran before,
						// and then ends the pull animation that was started for this request type.
						if (companyAdapter.getCount() == 0) {
							box.showNoDataLayout();
						} else {
							box.hideAll();
						}
						refreshView.revert(freshActionType);
					}
					
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItem may return null, and the else branch handles that with a toast instead of
		// opening a screen.
		MarketCompany marketCompany = companyAdapter.getItem(position);
		if (marketCompany != null) {
				intent = new Intent(BrandListActivity.this,
						ShopListActivity.class);
				intent.putExtra("marketCompany", marketCompany);
			startActivity(intent);
		} else {
			Utils.toast(this, "此推荐品牌不存在 ");
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		recommendCompanies(FreshActionType.LOAD_MORE);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		recommendCompanies(FreshActionType.REFRESH);
	}

}
