/*
 * Shows a paged list of nearby special-price items. The first load and a pull-down refresh request
 * from row 0 and replace the adapter's contents, while pull-up appends a page that starts at the
 * current item count. Requests use the last stored map location if there is one. A DynamicBox
 * wraps the pull-to-refresh view and is shown with the adapter count; its empty-state button
 * closes the screen. Tapping an item opens that shop's product list.
 */
package cn.raldavel.fresh.user;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.raldavel.fresh.common.ado.MapLocationRecord;
import cn.raldavel.fresh.common.entity.SpecialPrice;
import cn.raldavel.fresh.common.request.SpecialPriceRequest;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.product.ProductService;
import cn.raldavel.fresh.common.ui.DynamicBox;
import cn.raldavel.fresh.common.ui.PullToRefreshView;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.adapter.DaySaleAdapter;
import cn.raldavel.fresh.user.db.MapLoactionStroage;

import com.lidroid.xutils.http.ResponseInfo;

import java.util.List;

public class DaySaleActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private View.OnClickListener lickListener;
	private MapLoactionStroage mapStroage;
	private ListView lvMyView;
	DaySaleAdapter daysaleadapter;
	private PullToRefreshView refresshDaySeal;
	private Context context;
	private ProductService productsvc; //接口调用
	private DynamicBox box;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Locks the screen to portrait; like the window feature, this is set before
		// super.onCreate.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_day_sale);

		context = this;
		daysaleadapter = new DaySaleAdapter(this);
		mapStroage = new MapLoactionStroage(this);
		productsvc = ServiceUtils.getService(this, ProductService.class);
		
		refresshDaySeal = (PullToRefreshView) findViewById(R.id.refresshDaySeal);
		lvMyView = (ListView) findViewById(R.id.listDaySale);
		refresshDaySeal.setOnFooterRefreshListener(this);
		refresshDaySeal.setOnHeaderRefreshListener(this);
		
		//box
		box = new DynamicBox(this, refresshDaySeal);
		lickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DaySaleActivity.this.finish();
			}
		};
		// The empty view's text colour is an opaque grey, and its button finishes this activity.
		box.updateNoDataView(R.drawable.queshengyeempty, "您附近没有特价商品哦！", "去首页", null,
				0xFF999999, lickListener);
		
		setlyoutHead();
		lvMyView.setAdapter(daysaleadapter);
		setItemOnClick(lvMyView);
		lodingData(PullToRefreshView.FreshActionType.NONE);
	}

	private void setlyoutHead() {
		((TextView) this.findViewById(R.id.tvTitle)).setText("今日特价");
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void lodingData(final PullToRefreshView.FreshActionType freshActionType) {
		SpecialPriceRequest req = new SpecialPriceRequest();
		MapLocationRecord record = mapStroage.getLocation();
		// With no stored location, the request is sent without coordinates or address.
		if (record != null) {
			req.setLatitude(record.getLatitude());
			req.setLongitude(record.getLongitude());
			req.setAddress(record.getAddress());
		}
		if (freshActionType == PullToRefreshView.FreshActionType.NONE
				|| freshActionType == PullToRefreshView.FreshActionType.REFRESH) {
			req.setBeginRow(0);
		} else {
			// Load-more continues from what is already shown; with 20 items loaded, the next page
			// begins at row 20 and holds up to 10.
			req.setBeginRow(daysaleadapter.getCount());
		}
		req.setPageSize(10);
		// The box is shown with false before the request and with true in the callbacks, using the
		// item count at each moment.
		box.show(daysaleadapter.getCount(), false);
		productsvc.nearbySpecialPriceList(req, new BussinessCallBack<List<SpecialPrice>>() {

			@Override
			public void onSuccess(
					ResponseInfo<List<SpecialPrice>> response) {
				if (freshActionType == PullToRefreshView.FreshActionType.NONE
						|| freshActionType == PullToRefreshView.FreshActionType.REFRESH) {
					// Clearing only inside onSuccess means a failed refresh keeps the old list on
					// screen.
					daysaleadapter.clear();
				}
				daysaleadapter.addAll(response.result);
				daysaleadapter.notifyDataSetChanged();
			}
			
			@Override
			public void onBussinessException(int errorCode, String errorMessage) {
				box.show(daysaleadapter.getCount(), true);
				Utils.alert(context, "加载数据错误！");
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Ends the pull indicator after every request; NONE is passed whatever action
				// started it.
				refresshDaySeal.revert(PullToRefreshView.FreshActionType.NONE);
				box.show(daysaleadapter.getCount(), true);
			}
		});
	}

	// 设置item事件
	private void setItemOnClick(ListView listview) {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row view's tag holds its SpecialPrice; its shop id is passed as a long extra
				// under "shopId".
				SpecialPrice srp= (SpecialPrice) view.getTag();
				Intent leftIntent = new Intent(context, ShopProductListActivity.class);
				Bundle ble = new Bundle();
				ble.putLong("shopId", srp.getShopId());
				leftIntent.putExtras(ble);
				startActivity(leftIntent);
			}


		});
	}

	// 加载更多
	public void onFooterRefresh(PullToRefreshView view) {
		lodingData(PullToRefreshView.FreshActionType.LOAD_MORE);
	}

	// 下拉刷新
	public void onHeaderRefresh(PullToRefreshView view) {
		lodingData(PullToRefreshView.FreshActionType.REFRESH);
	}

}
