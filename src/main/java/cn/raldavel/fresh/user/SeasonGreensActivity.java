/*
 * Shows a grid of seasonal produce fetched from ProductService inside a pull-to-refresh view, with
 * a DynamicBox around it for the empty state. Pulling in either direction calls lodData, which
 * refetches the whole list and replaces the adapter contents, so loading more never appends.
 * Tapping a cell opens SortShopActivity, searching shops and products by that item's name.
 */
package cn.raldavel.fresh.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import cn.raldavel.fresh.common.response.FreshGreensResponse;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.product.ProductService;
import cn.raldavel.fresh.common.ui.DynamicBox;
import cn.raldavel.fresh.common.ui.PullToRefreshView;
import cn.raldavel.fresh.common.ui.PullToRefreshView.FreshActionType;
import cn.raldavel.fresh.common.ui.PullToRefreshView.OnFooterRefreshListener;
import cn.raldavel.fresh.common.ui.PullToRefreshView.OnHeaderRefreshListener;
import cn.raldavel.fresh.common.utils.EnumConst;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.adapter.SeasonGreensAdapter;

import com.lidroid.xutils.http.ResponseInfo;

import java.util.List;

/**
 * 时令果蔬
 * 
 * 
 */
public class SeasonGreensActivity extends Activity implements
		OnHeaderRefreshListener,OnFooterRefreshListener {
	private PullToRefreshView refresshSeasongreens;
	private SeasonGreensAdapter seasongreensadapter;
	private ProductService productsvc;
	private GridView mygridView;

	private DynamicBox box;
	private View.OnClickListener lickListener;
	private Context context;

	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 锁定为竖屏。
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seasongreens);
		context = this;
		seasongreensadapter= new SeasonGreensAdapter(this);
		refresshSeasongreens = (PullToRefreshView) findViewById(R.id.refresshSeasongreens);
		productsvc = ServiceUtils.getService(this, ProductService.class);
		//绑定appdapter
		mygridView = ( GridView) findViewById(R.id.mygridView);
		mygridView.setAdapter(seasongreensadapter);
		refresshSeasongreens.setOnFooterRefreshListener(this);
	
		refresshSeasongreens.setOnHeaderRefreshListener(this);
		// The box wraps the refresh view. Its no-data view offers a button whose listener just
		// finishes this screen.
		box = new DynamicBox(this, refresshSeasongreens);
		lickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		};
		box.updateNoDataView(R.drawable.qsdingdan, "本季时令果蔬甄选中 敬请期待！", "去首页", null,
				Color.rgb(153, 153, 153), lickListener);
		setlyoutHead();
		// Called only after the adapter, service and box exist, since its callbacks use all three.
		lodData(FreshActionType.NONE);
	}


	private void lodData(FreshActionType type) {
		// The box is given the adapter's row count before the request, again on error and again in
		// onFinish.
		box.show(seasongreensadapter.getCount(), false);
		productsvc.getFreshGreensList(new BussinessCallBack<List<FreshGreensResponse>>() {

			@Override
			public void onSuccess(ResponseInfo<List<FreshGreensResponse>> responseInfo) {
				// Clearing before addAll means each success replaces the list rather than adding
				// to it.
				seasongreensadapter.clear();
				seasongreensadapter.addAll(responseInfo.result);
				seasongreensadapter.notifyDataSetChanged();
                // The item listener is bound only after a successful load, so cells cannot be
                // tapped before data first arrives. Every later load binds it again.
                bindGridViewItemClick();
			}

			@Override
			public void onBussinessException(int errorCode, String errorMessage) {
				box.show(seasongreensadapter.getCount(), true);
				Utils.alert(context, "亲  未加载到当季的时令蔬果！");
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, so the refresh header or footer is reset in
				// either case.
				refresshSeasongreens.revert(FreshActionType.NONE);
				box.show(seasongreensadapter.getCount(), true);
			}
		});

	}

	private void bindGridViewItemClick(){
		mygridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on each cell view carrying its FreshGreensResponse as the tag.
                FreshGreensResponse fg = (FreshGreensResponse) view.getTag();
                Intent leftIntent = new Intent(context,
                        SortShopActivity.class);
                Bundle ble = new Bundle();
                ble.putString("keyword", fg.getName());
                // SHOP_PRODUCT is sent as its enum name, the same form SearchActivity uses for
                // searchType.
                ble.putString("searchType",
                        EnumConst.SearchType.SHOP_PRODUCT.name());
                leftIntent.putExtras(ble);
                startActivity(leftIntent);
            }
        });

	}
	private void setlyoutHead() {
		// 标题显示控制
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("时令蔬菜");
		// 返回键
		View ivBack = findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}



	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Both refresh directions make the same full reload.
		lodData(FreshActionType.LOAD_MORE);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		lodData(FreshActionType.REFRESH);
	}

}
