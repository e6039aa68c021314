/*
 * Shows a paged, pull-to-refresh list of nearby products filtered by category. onCreateView reads
 * a stored location, builds the shared request currReq, loads the first page and registers a local
 * broadcast receiver. Category taps, setGreenstLodData, both refresh gestures and the receiver all
 * change currReq in place and pass it to LoadData. LoadData sends it through ProductService,
 * clearing the adapter first on a refresh and appending on a page load. The receiver registered in
 * onCreateView is unregistered in onDestroyView.
 */
package cn.raldavel.fresh.user.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import cn.raldavel.fresh.common.ado.DefaultLocationRecord;
import cn.raldavel.fresh.common.ado.MapLocationRecord;
import cn.raldavel.fresh.common.entity.Product;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.product.ProductNearbyRequest;
import cn.raldavel.fresh.common.service.product.ProductService;
import cn.raldavel.fresh.common.ui.PullToRefreshView;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.BaseActivity;
import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.user.ShopProductListActivity;
import cn.raldavel.fresh.user.adapter.LvGreenAdapter;
import cn.raldavel.fresh.user.db.DefaultLoactionStroage;
import cn.raldavel.fresh.user.db.MapLoactionStroage;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class GreensListFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	@ViewInject(R.id.lv_greens)
	private ListView lvGreens;
	@ViewInject(R.id.refreshView)
	private PullToRefreshView refreshView;
	private LvGreenAdapter lvGreenAdapter;
	private ProgressDialog progressDialog = null;

	/**
	 * Zero is what tv_moret selects; a non-zero value set through setCategoryId before the view is
	 * created becomes the first request's category and is highlighted in onCreateView.
	 */
	public int categoryId = 0;
	/**
	 * Filled by getLocation or the broadcast; they keep this initial value if neither stored
	 * record exists.
	 */
	private String latitude = "";
	private String longitude = "";
	/**
	 * Shared by every load path and changed in place, so the page size of 10 set in onCreateView
	 * carries over to every later load.
	 */
	private ProductNearbyRequest currReq = new ProductNearbyRequest();

	/**
	 * Changes only the location; the category and begin row in currReq stay as they were.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// An intent without extras throws here and is swallowed by the catch below, so
				// nothing reloads.
				String lat = intent.getExtras().getString("latitude");
				String lon = intent.getExtras().getString("longitude");
				// Both coordinates must be present, otherwise the broadcast is ignored.
				if (lat != null && lon != null) {
					latitude = lat;
					longitude = lon;
					currReq.setLatitude(latitude);
					currReq.setLongitude(longitude);

					// Clearing first removes the previous location's products before the new
					// results arrive.
					lvGreenAdapter.clearProducts();
					LoadData(currReq, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.greenslis_fragment, null);
		ViewUtils.inject(this, view);

		// Resets both refresh indicators before the listeners are attached.
		refreshView.onHeaderRefreshComplete();
		refreshView.onFooterRefreshComplete();
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		ViewTreeObserver vto = lvGreens.getViewTreeObserver();
		// The run flag limits the sizing to the first global layout, because later layouts would
		// call it again.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private boolean run = false;

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// size the items once, as soon as the list knows its width
				if (!run) {
					run = true;
					float density = getActivity().getResources()
							.getDisplayMetrics().density;
					// Item width is half of what remains after subtracting 55dp from the list
					// width; for example, a 720 px list at density 2 gives round((720 - 110) / 2)
					// = 305 px.
					lvGreenAdapter.updateView(Math.round((lvGreens.getWidth()
							- 55 * density) / 2));
				}
			}
		});

		// Created in onCreateView, before any layout can run, so the layout listener above finds
		// it set.
		lvGreenAdapter = new LvGreenAdapter(getActivity(), onClickListener);
		lvGreens.setAdapter(lvGreenAdapter);
		progressDialog = Utils.createProgressDialog(getActivity(), "加载中......");

		// Must run before defaultProductNearbyRequest, which copies latitude and longitude into
		// the new request.
		getLocation();
		currReq = defaultProductNearbyRequest();
		currReq.setCategoryId(categoryId);
		LoadData(currReq, true);

		// 注册过滤器
		IntentFilter intentFilter = new IntentFilter();
		// Must match the action string of the broadcast that carries the new location. The cast
		// requires the host activity to be a BaseActivity.
		intentFilter.addAction("refresh");
		((BaseActivity) getActivity()).localBroadcastManager
				.registerReceiver(broadcastReceiver, intentFilter);

		// A preset category clears the adapter and marks that category as the current classify.
		if (categoryId != 0) {
			lvGreenAdapter.clearProducts();
			lvGreenAdapter.setCurrentClassify(categoryId);
			lvGreenAdapter.notifyDataSetChanged();
		}
		return view;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		// Diagnostic output only; the widths can be 0 if the view has not been laid out yet.
		int w = getView().getWidth();
		System.out.println(">>>>>>>>>>>>>>>>>>> aaa getWidth 宽度 = " + w);
		int mw = getView().getMeasuredWidth();
		System.out.println(">>>>>>>>>>>>>>>>>>> aaa getMeasuredWidth 宽度 = "
				+ mw);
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
	 * Each category tap clears the list, marks the category in the adapter, stores it in
	 * categoryId and currReq, resets the begin row to 0 and reloads as a refresh. llVe through
	 * llOihua map to 1 through 8, and tv_moret maps to 0.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		ProductNearbyRequest req;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llVe:
				lvGreenAdapter.clearProducts();
				lvGreenAdapter.setCurrentClassify(1);
				lvGreenAdapter.notifyDataSetChanged();

				categoryId = 1;
				currReq.setBeginRow(0);
				currReq.setCategoryId(categoryId);
				LoadData(currReq, true);
				break;
			case R.id.llMeat:
				lvGreenAdapter.clearProducts();
				lvGreenAdapter.setCurrentClassify(2);
				lvGreenAdapter.notifyDataSetChanged();

				categoryId = 2;
				currReq.setBeginRow(0);
				currReq.setCategoryId(categoryId);
				LoadData(currReq, true);
				break;
			case R.id.llFish:
				lvGreenAdapter.clearProducts();
				lvGreenAdapter.setCurrentClassify(3);
				lvGreenAdapter.notifyDataSetChanged();

				categoryId = 3;
				currReq.setBeginRow(0);
				currReq.setCategoryId(categoryId);
				LoadData(currReq, true);
				break;
			case R.id.llFruit:
				lvGreenAdapter.clearProducts();
				lvGreenAdapter.setCurrentClassify(4);
				lvGreenAdapter.notifyDataSetChanged();

				categoryId = 4;
				currReq.setBeginRow(0);
				currReq.setCategoryId(categoryId);
				LoadData(currReq, true);
				break;
			case R.id.llBean:
				lvGreenAdapter.clearProducts();
				lvGreenAdapter.setCurrentClassify(5);
				lvGreenAdapter.notifyDataSetChanged();

				categoryId = 5;
				currReq.setBeginRow(0);
				currReq.setCategoryId(categoryId);
				LoadData(currReq, true);
				break;
			case R.id.llEgg:
				lvGreenAdapter.clearProducts();
				lvGreenAdapter.setCurrentClassify(6);
				lvGreenAdapter.notifyDataSetChanged();

				categoryId = 6;
				currReq.setBeginRow(0);
				currReq.setCategoryId(categoryId);
				LoadData(currReq, true);
				break;
			case R.id.llOil:
				lvGreenAdapter.clearProducts();
				lvGreenAdapter.setCurrentClassify(7);
				lvGreenAdapter.notifyDataSetChanged();

				categoryId = 7;
				currReq.setBeginRow(0);
				currReq.setCategoryId(categoryId);
				LoadData(currReq, true);
				break;
			case R.id.llOihua:
				lvGreenAdapter.clearProducts();
				lvGreenAdapter.setCurrentClassify(8);
				lvGreenAdapter.notifyDataSetChanged();

				categoryId = 8;
				currReq.setBeginRow(0);
				currReq.setCategoryId(categoryId);
				LoadData(currReq, true);
				break;
			case R.id.tv_moret:
				lvGreenAdapter.clearProducts();
				lvGreenAdapter.setCurrentClassify(0);
				lvGreenAdapter.notifyDataSetChanged();

				categoryId = 0;
				currReq.setBeginRow(0);
				currReq.setCategoryId(categoryId);
				LoadData(currReq, true);
				break;
			// The tapped button's image carries the Product as its tag, which must have been set
			// before the tap or the cast and getShopId fail. The product's shop id and product id
			// are passed to ShopProductListActivity.
			case R.id.btn_left:
				Product leftProduct = (Product) v.findViewById(
						R.id.imgageView_left).getTag();
				Intent leftIntent = new Intent(getActivity(),
						ShopProductListActivity.class);
				Bundle ble = new Bundle();
				ble.putLong("shopId", leftProduct.getShopId());
				ble.putLong("productId", leftProduct.getId());
				leftIntent.putExtras(ble);
				startActivity(leftIntent);
				break;
			case R.id.btn_right:
				Product rightProduct = (Product) v.findViewById(
						R.id.imgageView_right).getTag();
				Intent rightIntent = new Intent(getActivity(),
						ShopProductListActivity.class);
				Bundle blde = new Bundle();
				blde.putLong("shopId", rightProduct.getShopId());
				blde.putLong("productId", rightProduct.getId());
				rightIntent.putExtras(blde);
				startActivity(rightIntent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Same steps as a category tap, for callers outside the fragment; it needs onCreateView to
	 * have run, since the adapter is created there.
	 */
	public void setGreenstLodData(int greenstVal) {
		// The list's own adapter, which already has the item width, is emptied and reused.
		lvGreenAdapter.clearProducts();
		lvGreenAdapter.setCurrentClassify(greenstVal);
		lvGreenAdapter.notifyDataSetChanged();

		categoryId = greenstVal;
		currReq.setBeginRow(0);
		currReq.setCategoryId(categoryId);
		LoadData(currReq, true);
	}

	/**
	 * Starts at row 0 with pages of 10 and uses the current location and categoryId fields.
	 */
	private ProductNearbyRequest defaultProductNearbyRequest() {
		ProductNearbyRequest req = new ProductNearbyRequest();
		req.setLatitude(latitude);
		req.setLongitude(longitude);
		req.setCategoryId(categoryId);
		req.setPageSize(10);
		req.setBeginRow(0);
		return req;
	}

	/**
	 * isRefresh decides two things: whether the adapter is cleared on success, and which refresh
	 * indicator is closed in onFinish.
	 */
	private void LoadData(ProductNearbyRequest req, final boolean isRefresh) {
		// locationIsValid returns true, so every call sends a request.
		if (locationIsValid(req)) {
			ProductService service = ServiceUtils.getService(getActivity(),
					ProductService.class);

			// Shown before each request and dismissed in onFinish.
			progressDialog.show();
			service.nearby(req, new BussinessCallBack<List<Product>>() {

				// Business errors are not reported to the user here.
				@Override
				public void onBussinessException(int errorCode,
						String errorMessage) {
				}

				@Override
				public void onFinish() {
					super.onFinish();
					progressDialog.dismiss();
					if (isRefresh)
						refreshView.onHeaderRefreshComplete();
					else
						refreshView.onFooterRefreshComplete();
				}

				@Override
				public void onSuccess(ResponseInfo<List<Product>> responseInfo) {
					if (isRefresh)
						lvGreenAdapter.clearProducts();
					// An empty result shows a toast only when loading more; an empty refresh just
					// leaves the list empty.
					if (responseInfo.result.size() <= 0 && !isRefresh) {
						Utils.toast(getActivity(), "没有加载到更多！");
					}
					for (Product p : responseInfo.result) {
						lvGreenAdapter.addProduct(p);
					}
					lvGreenAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * The default stored location takes priority; the map location is the fallback. If neither
	 * exists, latitude and longitude keep their previous values.
	 */
	private void getLocation() {
		DefaultLoactionStroage defalutLocationStroage = new DefaultLoactionStroage(
				getActivity());
		DefaultLocationRecord defaultLocation = defalutLocationStroage
				.getLocation();
		if (defaultLocation != null) {
			latitude = defaultLocation.getLatitude();
			longitude = defaultLocation.getLongitude();
		} else {
			MapLoactionStroage loactionStroage = new MapLoactionStroage(
					getActivity());
			MapLocationRecord lastLocation = loactionStroage.getLocation();
			if (lastLocation != null) {
				latitude = lastLocation.getLatitude();
				longitude = lastLocation.getLongitude();
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The next page starts at the row the adapter reports, and isRefresh is false, so results
		// are appended.
		currReq.setBeginRow(lvGreenAdapter.getBeginRow());
		LoadData(currReq, false);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Restarting at row 0 with isRefresh true replaces the list with the first page.
		currReq.setBeginRow(0);
		LoadData(currReq, true);
	}

	/**
	 * Accepts every request, including ones with empty coordinates.
	 */
	public boolean locationIsValid(ProductNearbyRequest request) {
		return true;
	}
}
