/*
 * Lists market products in a ListView topped by a row of category choices, with pull-to-refresh at
 * both ends. The current query lives in currReq: a category click clears the adapter, builds a
 * fresh request with defaultProductOfMarketRequest and loads again. A header pull resets the start
 * row to 0. A footer pull starts from the adapter's beginRow. After the first layout pass, the
 * item width is worked out from the ListView width and given to the adapter.
 */
package cn.raldavel.fresh.user;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import cn.raldavel.fresh.common.entity.market.ProductOfMarketRequest;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.market.MarketService;
import cn.raldavel.fresh.common.ui.PullToRefreshView;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.adapter.DoubleProductAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout named here is applied by ViewUtils.inject in onCreate.
 */
@ContentView(R.layout.activity_product)
public class ProductListActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

    /**
     * Filled by ViewUtils.inject; null before that call.
     */
    @ViewInject(R.id.refreshView)
    private PullToRefreshView refreshView;

    @ViewInject(R.id.lv_greens)
    private ListView lvGreens;

	private DoubleProductAdapter productAdapter;// 改变商品分类的时候直接清除数据，然后重新加载

    /**
     * Shown as the page title through initHeader.
     */
    private final String tag = "商品列表";

    private String progressDialogMsg = "加载中......";// 提示对话框显示的信息
    private ProgressDialog progressDialog = null;

    private List<View> headerViews = new ArrayList<View>();// 点击选择商品分类View放到数组中，便于背景高亮显示处理

    /**
     * Passed to Utils.isPreparedToRequestData and set false once a load starts.
     */
    private boolean canLoad = true;

    public int productCategoryId = 0;		// 商品 所属分类 0表示查询全部，大于0表示查询对应分类商品

    /**
     * Reused by both refresh handlers and replaced on every category change.
     */
    private ProductOfMarketRequest currReq = new ProductOfMarketRequest();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before refreshView or lvGreens is touched below, since it fills those fields.
        ViewUtils.inject(this);
        super.initHeader(tag);
        progressDialog = Utils.createProgressDialog(this, progressDialogMsg);
        refreshView.onHeaderRefreshComplete();
        refreshView.onFooterRefreshComplete();
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

		initLayoutAndData();
	}

    private void initLayoutAndData(){
        // The header is added before setAdapter, which older Android versions require.
        lvGreens.addHeaderView(getProductCatetoryChooseView());
        productAdapter = new DoubleProductAdapter(this);
        lvGreens.setAdapter(productAdapter);
        // productCategoryId is still 0 here, so the first load covers every category.
        currReq = defaultProductOfMarketRequest();
        currReq.setProductCategoryId(productCategoryId);
        LoadData(currReq,true);
        autoLayout();
    }

	// 返回分类选择view
	private View getProductCatetoryChooseView() {
		View headerView = getLayoutInflater().inflate(R.layout.green_classify,null);
        // Index 0 is the "any category" choice, which starts highlighted below.
        headerViews.add(headerView.findViewById(R.id.tv_moret));
        headerViews.add(headerView.findViewById(R.id.llVe));
        headerViews.add(headerView.findViewById(R.id.llMeat));
        headerViews.add(headerView.findViewById(R.id.llFish));
        headerViews.add(headerView.findViewById(R.id.llFruit));
        headerViews.add(headerView.findViewById(R.id.llBean));
        headerViews.add(headerView.findViewById(R.id.llEgg));
        headerViews.add(headerView.findViewById(R.id.llOil));
        headerViews.add(headerView.findViewById(R.id.llOihua));
		for(int i=0;i<headerViews.size();i++){
            headerViews.get(i).setOnClickListener(clickListener);
		}
        headerViews.get(0).setBackgroundColor(Color.parseColor("#f1f5f3"));//将当前默认选中的分类高亮显示
        return headerView;
	}

    // view加载完成的回调函数
    private void autoLayout()
    {
        ViewTreeObserver vto = lvGreens.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Layout passes repeat, so this flag limits the width update to the first one.
            private boolean run = false;

            @Override
            public void onGlobalLayout() {

                if (!run) {// 保证下面的代码只会执行一次
                    run = true;

                    float density = getResources().getDisplayMetrics().density;

                    // 一行放两个商品，可用宽度为 ListView 的宽度减去 55dp 后平分
                    int width = Math.round((lvGreens.getWidth() - 55 * density) / 2);
                    productAdapter.updateView(width);
                }

            }
        });
    }

    // 生成默认的ProductOfMarketRequest
    private ProductOfMarketRequest defaultProductOfMarketRequest() {
        ProductOfMarketRequest req = new ProductOfMarketRequest();
        // Pages of 10 rows from row 0, for the default company and all categories.
        req.setPageSize(10);
        req.setBeginRow(0);

        req.setCompanyId(BrandsMuseumActivity.defaultCompanyId);
        req.setProductCategoryId(0);

        return req;
    }

    private void LoadData(ProductOfMarketRequest req,boolean isRefresh) {

        MarketService service = ServiceUtils.getService(this,
                MarketService.class);

        // The dialog is shown and further loads are blocked only when this check passes.
        if (Utils.isPreparedToRequestData(this, 0, canLoad, progressDialogMsg)) {
            progressDialog.show();

            canLoad = false;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The next page starts where the adapter's loaded rows end.
        currReq.setBeginRow(productAdapter.getBeginRow());
        LoadData(currReq,false);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull restarts from the first row with the current category.
        currReq.setBeginRow(0);
        LoadData(currReq,true);
    }

    // 分类点击事件处理函数
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override 
        public void onClick(View v) {
            // Maps the clicked view to a category id, e.g. llFish gives 3. Any other id falls back
            // to 0, which means every category.
            switch (v.getId()) {
                case R.id.llVe:
                    productCategoryId = 1;
                    break;
                case R.id.llMeat:
                    productCategoryId = 2;
                    break;
                case R.id.llFish:
                    productCategoryId = 3;
                    break;
                case R.id.llFruit:
                    productCategoryId = 4;
                    break;
                case R.id.llBean:
                    productCategoryId = 5;
                    break;
                case R.id.llEgg:
                    productCategoryId = 6;
                    break;
                case R.id.llOil:
                    productCategoryId = 7;
                    break;
                case R.id.llOihua:
                    productCategoryId = 8;
                    break;
                case R.id.tv_moret:// 不限分类
                    productCategoryId = 0;
                    break;
                default:
                    productCategoryId = 0;
            }
            // Cleared first so products from the old category do not mix with the new ones.
            productAdapter.clear();
            productAdapter.notifyDataSetChanged();
            // 重新加载新条件下的商品
            currReq = defaultProductOfMarketRequest();
            currReq.setProductCategoryId(productCategoryId);
            LoadData(currReq,true);
            // 设定选择的分类项高亮显示
            for (View view : headerViews) {
                if (view.getId() == v.getId()) {
                    view.setBackgroundColor(Color.parseColor("#f1f5f3"));
                } else {
                    view.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        }
    };
}
