/*
 * Drives the search screen and its results screen through real views and checks them against the
 * test backend and a local keyword history. Each test starts a fresh BackendServer and clears the
 * static map location. The helpers build each activity from an Intent whose extras are its only
 * input: searchType for the search screen, and keyword plus searchType for results. Outcomes are
 * read back from adapters, started intents, toasts and the private sortSearchRequest field, which
 * holds the sort and paging of the results query.
 */
package cn.raldavel.fresh.user;

import static cn.raldavel.fresh.user.BrandsTest.assertOrdered;
import static cn.raldavel.fresh.user.BrandsTest.drag;
import static cn.raldavel.fresh.user.BrandsTest.opened;
import static cn.raldavel.fresh.user.BrandsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.raldavel.fresh.TestBackend;
import cn.raldavel.fresh.common.db.SearchKeywordDbManager;
import cn.raldavel.fresh.common.dto.SortSearchRequest;
import cn.raldavel.fresh.common.entity.search.SearchKeyword;
import cn.raldavel.fresh.utils.AMapUtil;
import server.BackendServer;

/** Search (hot words, suggestions headed by local history) and its results, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = TestBackend.start();
        // AMapUtil.mapNetworkLocation is static and outlives a single test, so it is cleared here
        // to stop a location left by an earlier test from carrying over.
        AMapUtil.mapNetworkLocation = null;
    }

    @After
    public void stop() throws Exception {
        TestBackend.stop(server);
    }

    static String word(AdapterView<?> list, int i) {
        // Every item read this way must be a SearchKeyword, so the loops below stop one row short
        // and never read the footer row through here.
        return ((SearchKeyword) list.getAdapter().getItem(i)).getKeyword();
    }

    static SearchActivity search(String searchType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("searchType", searchType);
        // setup() takes the activity through create, start and resume, so its views can be found
        // as soon as this returns.
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    static SortShopActivity results(String keyword, String searchType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SortShopActivity.class)
                .putExtra("keyword", keyword).putExtra("searchType", searchType);
        return Robolectric.buildActivity(SortShopActivity.class, intent).setup().get();
    }

    static SortSearchRequest asked(SortShopActivity a) {
        // The private field holds the request the activity builds for its results, so tests can
        // check sort and beginRow without watching the network.
        return ReflectionHelpers.getField(a, "sortSearchRequest");
    }

    @Test
    public void searchShowsHotWordsThenSuggestionsWhileTypingAndOpensResults() throws Exception {
        SearchActivity a = search("COMPANY_SHOP");
        EditText box = (EditText) a.findViewById(R.id.etKeyword);
        assertEquals("请输入喜爱的品牌或店铺", box.getHint().toString());
        final AdapterView<?> hot = (AdapterView<?>) a.findViewById(R.id.gvHotBody);
        // Hot words arrive asynchronously, so the test waits for all nine before reading the
        // first.
        TestBackend.idleUntil(() -> hot.getAdapter().getCount() == 9);
        assertEquals("草莓", word(hot, 0));
        assertTrue(a.findViewById(R.id.hotView).isShown());
        // With the box still empty, the search button starts nothing and only shows a toast.
        a.findViewById(R.id.tvRight).performClick();
        assertEquals("搜索关键词不能为空!", ShadowToast.getTextOfLatestToast());

        box.setText("果然");
        final ListView list = (ListView) a.findViewById(R.id.listView);
        // A text change starts a suggestion query; more than one row means at least one suggestion
        // besides the footer, and from then on the hot-word panel is hidden.
        TestBackend.idleUntil(() -> list.getAdapter().getCount() > 1);
        assertFalse(a.findViewById(R.id.hotView).isShown());
        assertEquals("果然鲜", word(list, 0));
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            assertTrue(word(list, i).contains("果然"));
        }

        // Picking a suggestion opens results for that exact keyword and passes the screen's
        // searchType through, while the search button searches the typed text as it stands.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = opened(SortShopActivity.class);
        assertEquals("果然鲜", open.getStringExtra("keyword"));
        assertEquals("COMPANY_SHOP", open.getStringExtra("searchType"));
        a.findViewById(R.id.tvRight).performClick();
        assertEquals("果然", opened(SortShopActivity.class).getStringExtra("keyword"));
    }

    @Test
    public void resultsListTheKeywordsShopsSaveTheKeywordAndShowAnEmptyView() throws Exception {
        SortShopActivity a = results("果然鲜", "COMPANY_SHOP");
        final ListView list = (ListView) a.findViewById(R.id.listView);
        // Two shops match, sorted by sales with the highest first, which is what the negated key
        // given to assertOrdered expresses.
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("关于\"果然鲜\"的搜索", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(rows(list).get(1).getName().startsWith("果然鲜"));
        assertOrdered(rows(list), s -> -s.getTotalSaleAmount());
        // Opening the results stores the keyword in the local history exactly once.
        assertEquals(1, new SearchKeywordDbManager(a).findHistroyHotWords("果然鲜", 2).size());
        list.performItemClick(list.getChildAt(1), 1, 1);
        // A row click opens that shop's product list, keyed by the row's id under the extra
        // shopId.
        assertEquals(rows(list).get(1).getId().longValue(),
                opened(ShopProductListActivity.class).getLongExtra("shopId", -1));

        // A keyword with no match leaves the list empty and shows the no-data text in its place.
        SortShopActivity none = results("没有这种东西", "ALL");
        final View empty = none.findViewById(R.id.tvNoDataDesc);
        TestBackend.idleUntil(() -> empty.isShown());
        assertEquals("附近还没有店铺", ((TextView) empty).getText().toString());
    }

    @Test
    public void historyHeadsTheSuggestionsMostSearchedFirstAtMostTwoAndCanBeCleared() throws Exception {
        SearchKeywordDbManager history = new SearchKeywordDbManager(RuntimeEnvironment.getApplication());
        // Seeds the history with 草莓 twice, 蓝莓 three times and 黑莓酱 once, so both the order and the
        // cut at two can be seen: 蓝莓, then 草莓, with 黑莓酱 left out.
        for (String w : new String[] {"草莓", "蓝莓", "蓝莓", "黑莓酱", "蓝莓", "草莓"}) {
            history.saveOrUpdate(w);
        }
        SearchActivity a = search("ALL");
        ((EditText) a.findViewById(R.id.etKeyword)).setText("莓");
        final ListView list = (ListView) a.findViewById(R.id.listView);
        // More than three rows means two history rows, at least one backend suggestion and the
        // footer.
        TestBackend.idleUntil(() -> list.getAdapter().getCount() > 3);
        assertEquals("蓝莓", word(list, 0));
        assertEquals("草莓", word(list, 1));
        // The backend rows between the history rows and the footer repeat none of the seeded
        // words.
        for (int i = 2; i < list.getAdapter().getCount() - 1; i++) {
            assertFalse(Arrays.asList("蓝莓", "草莓", "黑莓酱").contains(word(list, i)));
        }
        // History rows carry the clock icon, recognised by the resource the drawable was created
        // from.
        assertEquals(R.drawable.icon_clock, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.ivMark)).getDrawable()).getCreatedFromResId());

        // the footer row clears the local history
        int footer = list.getAdapter().getCount() - 1;
        // Clicking the footer removes every matching history entry, and the list is rebuilt
        // without a history row at its head.
        list.performItemClick(list.getChildAt(footer), footer, footer);
        assertEquals(0, history.findHistroyHotWords("莓", 10).size());
        assertFalse(word(list, 0).equals("蓝莓"));
    }

    @Test
    public void sortAndPagingChangeWhatResultsAsk() throws Exception {
        final SortShopActivity a = results("店", "ALL");
        final ListView list = (ListView) a.findViewById(R.id.listView);
        // The first query uses the default sort BY_SALES, starts at row 0 and fills nine rows.
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 9);
        assertEquals("BY_SALES", asked(a).getSort());
        assertEquals(0, asked(a).getBeginRow());

        a.findViewById(R.id.rbGoods).performClick();
        // The goods tab switches the sort to By_LIKED; the wait also needs canLoad to be true, so
        // the re-sorted rows are in place before their star order, highest first, is checked.
        TestBackend.idleUntil(() -> "By_LIKED".equals(asked(a).getSort()) && (Boolean) ReflectionHelpers.getField(a, "canLoad"));
        assertOrdered(rows(list), s -> -s.getStar().doubleValue());
        assertEquals(rows(list).get(0).getStar() + "星", ((TextView) list.getChildAt(0).findViewById(R.id.tvSort)).getText().toString());

        // A drag of -600 asks for the next page, so beginRow becomes 9, the count of rows already
        // shown; no further rows come back, so a toast appears and the count stays at 9.
        drag(list, -600);
        assertEquals(9, asked(a).getBeginRow());
        TestBackend.idleUntil(() -> (Boolean) ReflectionHelpers.getField(a, "canLoad"));
        assertEquals("没有搜索到更多的相关信息", ShadowToast.getTextOfLatestToast());
        assertEquals(9, list.getAdapter().getCount());

        // A drag the other way reloads from the start, so beginRow returns to 0.
        drag(list, 600);
        assertEquals(0, asked(a).getBeginRow());
    }
}
