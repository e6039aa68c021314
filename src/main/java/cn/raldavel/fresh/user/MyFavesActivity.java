/*
 * Shows the signed-in user's favorite shops in a portrait grid without a title bar, 18 per page,
 * with pull-down reload and pull-up paging through ShopService. Each load reports the adapter's
 * row count to a DynamicBox through show(count, flag): once before the request and again in
 * onFinish. Tapping an item opens ShopProductListActivity for the Shop stored on the tapped view's
 * tag, and the tap listener is attached after each successful load. The back icon and the
 * empty-view button both just close the screen.
 */
package cn.raldavel.fresh.user;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.entity.Shop;
import cn.raldavel.fresh.common.request.FavshopRequest;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.shop.ShopService;
import cn.raldavel.fresh.common.ui.DynamicBox;
import cn.raldavel.fresh.common.ui.PullToRefreshView;
import cn.raldavel.fresh.common.ui.PullToRefreshView.FreshActionType;
import cn.raldavel.fresh.common.ui.PullToRefreshView.OnFooterRefreshListener;
import cn.raldavel.fresh.common.ui.PullToRefreshView.OnHeaderRefreshListener;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.adapter.MyFavesAdapter;
import cn.raldavel.fresh.user.db.AccoutStroage;

import com.lidroid.xutils.http.ResponseInfo;

import java.util.List;

public class MyFavesActivity extends BaseActivity implements OnHeaderRefreshListener,
        OnFooterRefreshListener {

    private GridView mygridView;
    private MyFavesAdapter myfavesadapter;
    private AccoutStroage accountStroage;
    private DynamicBox box;
    private ShopService shopsvc;
    private Context context;
    private FavshopRequest req;
    private View.OnClickListener lickListener;
    private PullToRefreshView refresshMyFaves;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window feature requests must come before setContentView adds content, which is why this
        // runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfaves);
        // Kept so the anonymous callbacks below can use the activity as a Context.
        context = this;
        myfavesadapter = new MyFavesAdapter(this);
        shopsvc = ServiceUtils.getService(this, ShopService.class);
        accountStroage = new AccoutStroage(context);
        refresshMyFaves = (PullToRefreshView) findViewById(R.id.refresshMyFaves);
        mygridView = (GridView) findViewById(R.id.myFavesgridView);
        refresshMyFaves.setOnFooterRefreshListener(this);
        refresshMyFaves.setOnHeaderRefreshListener(this);
        box = new DynamicBox(this, refresshMyFaves);
        // Shared by the no-data view's button, which closes the screen instead of switching tabs.
        lickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        };
        box.updateNoDataView(R.drawable.qsshoucang, "空空达~\n去看看有没有您感兴趣的~", "去首页", null, 0xFF999999, lickListener);
        mygridView.setAdapter(myfavesadapter);
        setlyoutHead();
        lodData(FreshActionType.NONE);
    }

    /**
     * NONE and REFRESH start at row 0, and LOAD_MORE starts at the current count. With 36 rows
     * shown, the next request asks for up to 18 rows starting at row 36.
     */
    private void lodData(final FreshActionType freshActionType) {
        Account account = accountStroage.getAccount();
        req = new FavshopRequest();
        req.setUserId(account.getUserId());
        if (freshActionType == FreshActionType.NONE || freshActionType == FreshActionType.REFRESH) {
            req.setBeginRow(0);
        } else {
            req.setBeginRow(myfavesadapter.getCount());
        }
        req.setPageSize(18);
        // Called with the row count and false before the request; onFinish repeats the call with
        // true once the request ends.
        box.show(myfavesadapter.getCount(), false);
        shopsvc.getmyfavesList(req, new BussinessCallBack<List<Shop>>() {
            @Override
            public void onSuccess(ResponseInfo<List<Shop>> responseInfo) {
                // A refresh drops the old rows before adding the new page, while a load-more
                // appends.
                if (freshActionType == FreshActionType.NONE || freshActionType == FreshActionType.REFRESH) {
                    myfavesadapter.clear();
                }
                myfavesadapter.addAll(responseInfo.result);

                myfavesadapter.notifyDataSetChanged();
                // The item-click listener is set only here, so taps do nothing until a load has
                // succeeded, and each later success replaces it with an equal listener.
                bindGridViewItemClick();
            }

            @Override
            public void onBussinessException(int code, String msg) {
                // A business error updates the box and shows an alert; onFinish then calls show
                // again with the same arguments.
                box.show(myfavesadapter.getCount(), true);
                Utils.alert(context, "加载数据失败！");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The header or footer spinner is reset with NONE, whichever pull started the
                // load.
                refresshMyFaves.revert(FreshActionType.NONE);
                box.show(myfavesadapter.getCount(), true);
            }

        });
    }

    private void bindGridViewItemClick() {
        mygridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The Shop is read from the tapped view's tag rather than from the adapter by
                // position, so this relies on the adapter tagging each item view with its Shop.
                Shop fg = (Shop) view.getTag();
                Intent leftIntent = new Intent(context, ShopProductListActivity.class);
                Bundle ble = new Bundle();
                // Only the shop id is passed, under "shopId"; unlike the collections screen, no
                // productId extra is added.
                ble.putLong("shopId", fg.getId());
                leftIntent.putExtras(ble);
                startActivity(leftIntent);

            }
        });
    }

    private void setlyoutHead() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("我的最爱");
        findViewById(R.id.ivBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onFooterRefresh(PullToRefreshView pullToRefreshView) {
        lodData(FreshActionType.LOAD_MORE);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView pullToRefreshView) {
        lodData(FreshActionType.REFRESH);
    }
}
