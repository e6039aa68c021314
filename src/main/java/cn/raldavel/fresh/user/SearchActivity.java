/*
 * Lets the user type a search keyword and shows live suggestions from SearchService under the
 * input, or a grid of hot words when the input is blank. It then opens SortShopActivity with the
 * chosen keyword and the search type read from the launching intent. Each text change updates the
 * shared keyword field and calls loadData. A response is applied only if its search word still
 * equals that field, so late replies for older input are dropped. The keyboard search action, the
 * right header text and taps on either list all end in gotoSortShopActivity, which rejects blank
 * keywords.
 */
package cn.raldavel.fresh.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.raldavel.fresh.common.db.SearchKeywordDbManager;
import cn.raldavel.fresh.common.dto.SearchRequest;
import cn.raldavel.fresh.common.entity.search.SearchKeyword;
import cn.raldavel.fresh.common.entity.search.SearchKeywordsResult;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.shop.SearchService;
import cn.raldavel.fresh.common.ui.NoScrollGridView;
import cn.raldavel.fresh.common.ui.PullToRefreshView;
import cn.raldavel.fresh.common.ui.PullToRefreshView.FreshActionType;
import cn.raldavel.fresh.common.utils.EnumConst.SearchType;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.adapter.HotWordAdapter;
import cn.raldavel.fresh.user.adapter.KeywordAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 搜索Activity
 * <p/>
 */
@ContentView(R.layout.activity_search)
public class SearchActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, OnItemClickListener {
    @ViewInject(R.id.ivBack)
    private ImageView ivBack;
    @ViewInject(R.id.tvRight)
    private TextView tvRight;
    @ViewInject(R.id.etKeyword)
    private EditText etKeyword;
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.refreshView)
    private PullToRefreshView refreshView;
    private Intent intent;

    /**
     * Stays ALL when the intent has no usable searchType extra. It also picks the hint and is
     * forwarded to SortShopActivity, but loadData always queries with ALL.
     */
    private SearchType searchType = SearchType.ALL;
    /**
     * Holds the trimmed current input, written by the text watcher and by search(). loadData and
     * its callback compare replies against it, so it must always hold the latest text.
     */
    private String keyword = "";
    private KeywordAdapter keywordAdapter;
    private HotWordAdapter hotWordAdapter;
    private SearchKeywordDbManager keywordDbManager = null;
    private String hint = "请输入喜爱的品牌、店铺或商品";
    private NoScrollGridView gvHotBody;
    private View hotView;
    private TextView tvHotHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before ViewUtils.inject sets the layout from @ContentView, because requesting a
        // window feature after content is added throws. SOFT_INPUT_ADJUST_PAN pans the window
        // instead of resizing it when the keyboard opens.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        // Sets the content view from @ContentView and fills the @ViewInject fields; every later
        // step reads those views.
        ViewUtils.inject(this);
        // Runs before initLayout so that etKeyword.setHint receives the hint for the chosen type.
        getIntentData();
        keywordDbManager = new SearchKeywordDbManager(this);

        initLayout();
    }

    private void getIntentData() {
        try {
            // A missing extra makes valueOf throw NullPointerException, and an unknown name throws
            // IllegalArgumentException. Both are caught below, leaving searchType as ALL with the
            // default hint.
            searchType = SearchType.valueOf(getIntent().getStringExtra("searchType"));
            switch (searchType) {
                case ALL:
                    hint = "请输入喜爱的品牌、店铺或商品";
                    break;
                case COMPANY_SHOP:
                    hint = "请输入喜爱的品牌或店铺";
                    break;
                case SHOP_PRODUCT:
                    hint = "请输入喜爱的店铺或商品";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads and trims the input, then hands it on. Blank text is turned away with a toast by
     * gotoSortShopActivity.
     */
    private void search() {
        keyword = etKeyword.getText().toString().trim();
        if (keyword != null) {
            gotoSortShopActivity(keyword, searchType);
        } else {
            Utils.toast(SearchActivity.this, "搜索关键词不能为空!");
        }
    }

    private void initLayout() {
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        etKeyword.setHint(hint);
        etKeyword.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a search. Returning false leaves the
                // event to the default handling as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                return false;
            }
        });
        etKeyword.addTextChangedListener(textWatcher);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        // Both pulls are turned off, and the refresh callbacks below only reset the view.
        refreshView.setCanPullFooter(false);
        refreshView.setCanPullHeader(false);
        // The footer is added before setAdapter, which older ListView versions require. It takes
        // the position just after the last keyword row.
        listView.addFooterView(getLayoutInflater().inflate(R.layout.item_search_like_footer, null));
        keywordAdapter = new KeywordAdapter(this, R.layout.item_search_like);
        listView.setAdapter(keywordAdapter);
        listView.setOnItemClickListener(this);

        hotView = findViewById(R.id.hotView);
        tvHotHint = (TextView) findViewById(R.id.tvHotHint);
        gvHotBody = (NoScrollGridView) findViewById(R.id.gvHotBody);
        hotWordAdapter = new HotWordAdapter(this, R.layout.item_search_hot_like);
        gvHotBody.setAdapter(hotWordAdapter);
        gvHotBody.setOnItemClickListener(this);

        // keyword is still empty here, so the first request asks for hot words with a page size of
        // 9.
        loadData();
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Switches panels at once, emptying them with null data, before the new request
            // returns. Non-blank text shows the suggestion list; blank text shows the hot-word
            // grid.
            keyword = s.toString().trim();
            if (Utils.stringIsValid(keyword)) {
                initKeywords(null);
            } else {
                initHotSearchView(null);
            }
            loadData();
        }
    };

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshView.revert(FreshActionType.NONE);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshView.revert(FreshActionType.NONE);
    }

    /**
     * Both the suggestion list and the hot-word grid report here, told apart by the parent's view
     * id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchKeyword searchKeyword = null;
        switch (parent.getId()) {
            case R.id.listView:
                try {
                    // If getItem throws for the clicked position (the footer sits past the last
                    // row), the catch deletes every stored keyword from the database and the
                    // adapter, redraws, and starts no search.
                    searchKeyword = keywordAdapter.getItem(position);
                } catch (Exception e) {
                    e.printStackTrace();
                    keywordDbManager.removeAll();
                    keywordAdapter.clearHistroys();
                    keywordAdapter.notifyDataSetChanged();
                    return;
                }
                break;
            case R.id.gvHotBody:
                searchKeyword = hotWordAdapter.getItem(position);
                break;
        }
        if (searchKeyword != null) {
            gotoSortShopActivity(searchKeyword.getKeyword(), searchType);
        } else {
            Utils.toast(this, "搜索关键词不能为空!");
        }
    }

    /**
     * Final gate for every search path: null or whitespace-only keywords stop here with a toast.
     * The type travels as its enum name, the same string form getIntentData parses.
     */
    private void gotoSortShopActivity(String keyword, SearchType searchType) {
        if (keyword == null || "".equals(keyword.trim())) {
            Utils.toast(this, "搜索关键词不能为空!");
            return;
        }

        intent = new Intent(this, SortShopActivity.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("searchType", searchType.name());
        startActivity(intent);
    }

    /**
     * A null or empty list just leaves the grid cleared. The hot panel is shown either way and the
     * suggestion list is hidden.
     */
    private void initHotSearchView(List<SearchKeyword> searchKeywords) {
        hotWordAdapter.clear();
        if (Utils.listIsValid(searchKeywords)) {
            hotWordAdapter.addRows(searchKeywords);
        }
        hotView.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.GONE);
        hotWordAdapter.notifyDataSetChanged();
    }

    private void initKeywords(List<SearchKeyword> searchKeywords) {
        // clearThinks receives the current keyword. Rows are added only for a non-empty list, and
        // the list panel then replaces the hot-word panel.
        keywordAdapter.clearThinks(keyword);
        if (Utils.listIsValid(searchKeywords)) {
            keywordAdapter.addRows(searchKeywords);
        }

        hotView.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
        keywordAdapter.notifyDataSetChanged();
    }

    private void loadData() {
        // Always queries with ALL from row 0, whatever searchType is. The page size is 10
        // suggestions for a typed keyword and 9 hot words for blank input.
        SearchRequest searchRequest = new SearchRequest(SearchType.ALL.name(), keyword);
        searchRequest.setBeginRow(0);
        if (Utils.stringIsValid(keyword)) {
            searchRequest.setPageSize(10);
        } else {
            searchRequest.setPageSize(9);
        }

        SearchService searchService = ServiceUtils.getService(this, SearchService.class);
        searchService.likeSearchKeywords(searchRequest, new BussinessCallBack<SearchKeywordsResult>() {

            @Override
            public void onSuccess(ResponseInfo<SearchKeywordsResult> responseInfo) {
                // Drops stale replies. For example, after typing "ap" then "app", a late reply
                // whose search word is "ap" no longer matches keyword and is ignored. A matching
                // reply fills suggestions or hot words, depending on whether keyword is blank at
                // that moment.
                if (responseInfo.result != null && keyword.equals(responseInfo.result.getSearchWord())) {
                    if (Utils.stringIsValid(keyword)) {
                        initKeywords(responseInfo.result.getKeywords());
                    } else {
                        initHotSearchView(responseInfo.result.getKeywords());
                    }
                }
            }

            @Override
            public void onBussinessException(int errorCode, String errorMessage) {
                // Errors only show the message as a toast; the panels keep their current content.
                Utils.toast(SearchActivity.this, errorMessage);
            }
        });
    }

}
