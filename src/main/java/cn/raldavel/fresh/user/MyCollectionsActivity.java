/*
 * Shows the signed-in user's favorite shops in a grid, 20 at a time, through ShopService. Pulling
 * down reloads from the first row, and pulling up appends the next page. A DynamicBox over the
 * refresh view switches between the loading, empty, retry and grid states, and each load's
 * onFinish decides which one stays. The header's right button toggles an edit mode in which a tap
 * ticks a row instead of opening the shop; the delete bar then sends the ticked shop ids and
 * reloads the list on success. isEditing and canDelete are shared by the click handlers and the
 * delete callback, so a second delete is refused until the first one finishes.
 */
package cn.raldavel.fresh.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.Shop;
import cn.raldavel.fresh.common.request.FavoritesDeletedRequest;
import cn.raldavel.fresh.common.request.FavshopRequest;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.shop.ShopService;
import cn.raldavel.fresh.common.ui.DynamicBox;
import cn.raldavel.fresh.common.ui.PullToRefreshView;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.adapter.CollectionAdapter;
import cn.raldavel.fresh.user.db.AccoutStroage;
import cn.raldavel.fresh.user.entity.CheckedFavshop;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

@ContentView(R.layout.activity_my_collections)
public class MyCollectionsActivity extends BaseActivity implements
        AdapterView.OnItemClickListener,
        PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener,
        View.OnClickListener {

    private final String tag = "我的收藏";

    @ViewInject(R.id.gridView)
    private GridView gridView;
    @ViewInject(R.id.refreshView)
    private PullToRefreshView refreshView;
    @ViewInject(R.id.tvCancel)
    private TextView tvCancel;
    @ViewInject(R.id.tvDelete)
    private TextView tvDelete;
    private DynamicBox box;

    private CollectionAdapter collectionAdapter;
    private Intent intent;

    private String progressDialogMsg = "加载中...";
    private ProgressDialog progressDialog = null;


    /**
     * onClick flips this flag, and updateRightButton and the adapter mirror it; onItemClick and
     * deleteFavoriteShops branch on it.
     */
    private boolean isEditing = false;
    /**
     * Cleared when a delete request is sent and set again only in that request's onFinish, so it
     * stays false for the whole round trip.
     */
    private boolean canDelete = true;   //防止重复删除

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // xUtils sets the layout named by @ContentView and fills the injected fields here, which
        // must happen before DynamicBox and initLayout use refreshView, gridView, tvDelete and
        // tvCancel.
        ViewUtils.inject(this);
        // Created once and then shown and dismissed around each delete request.
        progressDialog = Utils.createNotCanceledDialog(this, "删除中...");

        box = new DynamicBox(this, refreshView);
        // The retry view appears after a failed load that left no rows, and tapping it reloads
        // from the first row.
        box.updateFailureView(R.drawable.icon_no_collections, getResources().getString(R.string.str_no_collections_desc), "亲,点我重新加载", null, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(PullToRefreshView.FreshActionType.REFRESH);
            }
        });

        box.updateNoDataView(R.drawable.icon_no_collections, getResources().getString(R.string.str_no_collections_desc), "去首页", null, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-list button sends a local broadcast with tabNum 0 so the home screen
                // switches to its first tab, then closes this screen.
                intent = new Intent("change_home_tab_action");
                intent.putExtra("tabNum", 0);
                localBroadcastManager.sendBroadcast(intent);
                finish();
            }
        });

        initHeader("我的收藏", this);
        updateRightButton(isEditing);
        initLayout();
    }

    /**
     * The label and the llManager bar follow the flag together: "完成" with the bar visible while
     * editing, and "编辑" with the bar gone otherwise.
     */
    private void updateRightButton(boolean isEditing) {
        Button btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setVisibility(View.VISIBLE);
        if (isEditing) {
            btnRight.setText("完成");
        } else {
            btnRight.setText("编辑");
        }

        findViewById(R.id.llManager).setVisibility(isEditing ? View.VISIBLE : View.GONE);
    }

    private void initLayout() {
        tvDelete.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        collectionAdapter = new CollectionAdapter(this, R.layout.item_favorite);
        gridView.setAdapter(collectionAdapter);
        gridView.setOnItemClickListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        // The first load uses NONE, which starts at row 0 and clears the adapter on success just
        // like REFRESH, but is not started by a pull gesture.
        loadData(PullToRefreshView.FreshActionType.NONE);
    }

    /**
     * Set on the first global layout seen by the autoRecommentCompanies listener, so the image
     * width is computed once per activity even though every successful load adds another listener.
     */
    private boolean hasGetParams = false;

    private void autoRecommentCompanies(final float padding) {
        ViewTreeObserver viewTreeObserver = gridView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!hasGetParams) {
                    hasGetParams = true;
                    float density = getResources().getDisplayMetrics().density;
                    // Each of the three columns gets the given padding in dp on both sides. For a
                    // 720 px grid with padding 5 and density 2: 720 − 5·2·3·2 = 660, and 660 / 3 =
                    // 220 px per image. Math.round yields an int, so the division truncates.
                    int imageWidth = Math.round(gridView.getWidth() - padding * 2 * 3 * density) / 3;
                    collectionAdapter.updateView(imageWidth);
                }
            }
        });
    }

    /**
     * beginRow is 0 for NONE and REFRESH and the current row count otherwise. With 40 rows shown,
     * a LOAD_MORE asks for up to 20 rows starting at row 40.
     */
    private void loadData(final PullToRefreshView.FreshActionType freshActionType) {
        ShopService shopService = ServiceUtils.getService(this, ShopService.class);
        FavshopRequest request = new FavshopRequest();
        request.setUserId(new AccoutStroage(this).getAccount().getUserId());
        request.setPageSize(20);

        if (freshActionType == PullToRefreshView.FreshActionType.NONE ||
                freshActionType == PullToRefreshView.FreshActionType.REFRESH) {
            request.setBeginRow(0);
        } else {
            request.setBeginRow(collectionAdapter.getCount());
        }

        // The loading layout covers the grid only when nothing is shown yet; when rows are
        // present, a reload keeps them visible.
        if (collectionAdapter.getCount() == 0) {
            box.showLoadingLayout();
        }

        shopService.getmyfavesList(request, new BussinessCallBack<List<Shop>>() {
            private boolean failed; // a failed load offers the retry view, not the no-data one

            @Override
            public void onSuccess(ResponseInfo<List<Shop>> responseInfo) {
                autoRecommentCompanies(5);
                if (freshActionType == PullToRefreshView.FreshActionType.NONE ||
                        freshActionType == PullToRefreshView.FreshActionType.REFRESH) {
                    // A refresh replaces the list, while a load-more keeps the existing rows and
                    // appends to them.
                    collectionAdapter.clear();
                }

                if (Utils.listIsValid(responseInfo.result)) {
                    for (Shop shop : responseInfo.result) {
                        // Each shop is wrapped in CheckedFavshop, which carries the tick state
                        // that edit mode toggles.
                        collectionAdapter.addRow(new CheckedFavshop(shop));
                    }
                } else {
                    // An empty page on a refresh means there are no favorites at all. On a
                    // load-more it only means there are no further pages, so the grid stays and a
                    // toast says so.
                    if (freshActionType == PullToRefreshView.FreshActionType.NONE || freshActionType == PullToRefreshView.FreshActionType.REFRESH) {
                        box.showNoDataLayout();
                    } else {
                        Utils.toast(MyCollectionsActivity.this, "没有加载到数据");
                    }
                }
                collectionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onBussinessException(int code, String msg) {
                Utils.toast(MyCollectionsActivity.this, msg);
                // Keeps onFinish from replacing the retry view with the empty view.
                failed = true;
                if (collectionAdapter.getCount() == 0) {
                    box.showFailureLayout();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network failures go through the business-error path with code 0, so they get the
                // same toast and retry view.
                onBussinessException(0, "网络连接失败，请稍后再试");
            }

            @Override
            public void onFinish() {
                // Sets the final state whether the call succeeded or failed: with no rows the empty
                // view, or the retry view after a failure; otherwise the grid. It also resets the
                // pull header or footer.
                super.onFinish();
                if (collectionAdapter.getCount() == 0) {
                    if (!failed) box.showNoDataLayout();
                } else {
                    box.hideAll();
                }

                // revert is given NONE whether the pull came from the header or the footer.
                refreshView.revert(PullToRefreshView.FreshActionType.NONE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        CheckedFavshop checkedFavshop = collectionAdapter.getItem(pos);
        if (checkedFavshop != null) {
            if (isEditing) {
                checkedFavshop.setChecked(!checkedFavshop.isChecked());
                try {
                    // getChildAt takes an index among the grid's current children, which matches
                    // the adapter position only while the first item is at the top. Comparing the
                    // checkbox tag's id with the item's id confirms the view belongs to this item
                    // before it is ticked directly. A mismatch, or any exception such as a null
                    // child, falls back to rebinding the whole grid.
                    CheckBox checkbox = (CheckBox) gridView.getChildAt(pos).findViewById(R.id.checkbox);
                    if (((CheckedFavshop) checkbox.getTag()).getId() == checkedFavshop.getId()) {
                        checkbox.setChecked(checkedFavshop.isChecked());
                    } else {
                        collectionAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    collectionAdapter.notifyDataSetChanged();
                }
            } else {
                intent = new Intent(this, ShopProductListActivity.class);
                intent.putExtra("shopId", checkedFavshop.getId());
                intent.putExtra("productId", 0L);
                startActivity(intent);
            }
        } else {
            Utils.toast(this, "此收藏店铺不存在 ");
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView pullToRefreshView) {
        loadData(PullToRefreshView.FreshActionType.LOAD_MORE);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView pullToRefreshView) {
        loadData(PullToRefreshView.FreshActionType.REFRESH);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvDelete:
                deleteFavoriteShops();
                break;
            case R.id.tvCancel:
                collectionAdapter.resetChecked();
                break;
            // Toggles edit mode when the header's right button click is routed here, swapping the
            // label and the manage bar and telling the adapter before it redraws.
            case R.id.btnRight:
                isEditing = !isEditing;
                updateRightButton(isEditing);
                collectionAdapter.setEditing(isEditing);
                collectionAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void deleteFavoriteShops() {
        if (isEditing) {
            // While a delete is in flight, a second tap gets an alert instead of sending a
            // duplicate request.
            if (!canDelete) {
                Utils.alert(this, "亲,还在删除中...,请稍后操作");
                return;
            }

            List<Long> shopids = collectionAdapter.getCheckedShopIds();
            if (Utils.listIsValid(shopids)) {
                // The request takes a primitive long[], so the boxed ids are copied over one by
                // one.
                long[] idsArray = new long[shopids.size()];
                for (int i = 0; i < idsArray.length; i++) {
                    idsArray[i] = shopids.get(i);
                }

                // The lock and the non-cancelable dialog are undone only in onFinish, which ends
                // the request whether it succeeded or failed.
                canDelete = false;
                progressDialog.show();

                ShopService shopService = ServiceUtils.getService(this, ShopService.class);
                shopService.deleteFavoriteShops(new FavoritesDeletedRequest(new AccoutStroage(this).getAccount().getUserId(), idsArray), new BussinessCallBack<Boolean>() {
                    @Override
                    public void onSuccess(ResponseInfo<Boolean> responseInfo) {
                        if (responseInfo.result != null && responseInfo.result.booleanValue()) {
                            Utils.alert(MyCollectionsActivity.this, "成功删除收藏");
                            // After a successful delete the list reloads from row 0, so the
                            // removed shops disappear; a false or null result leaves the list as
                            // it is.
                            loadData(PullToRefreshView.FreshActionType.REFRESH);
                        } else {
                            Utils.alert(MyCollectionsActivity.this, "删除收藏失败");
                        }
                    }

                    @Override
                    public void onBussinessException(int code, String msg) {
                        Utils.toast(MyCollectionsActivity.this, msg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        canDelete = true;
                        progressDialog.dismiss();
                    }
                });
            } else {
                Utils.toast(this, "亲,您没有选中要删除的收藏");
            }
        } else {
            Utils.toast(this, "亲,当前不是编辑收藏状态,不能删除收藏");
        }
    }
}
