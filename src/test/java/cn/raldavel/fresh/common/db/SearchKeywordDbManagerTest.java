/*
 * Tests search history in SearchKeywordDbManager: repeated saves raise a count, an empty keyword
 * is refused, and a lookup filtered by 白 returns the most-searched first, up to a limit.
 */
package cn.raldavel.fresh.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.raldavel.fresh.common.entity.search.SearchKeyword;

@RunWith(RobolectricTestRunner.class)
public class SearchKeywordDbManagerTest {

    @Test
    public void countsSearchesAndListsMostSearchedFirst() {
        SearchKeywordDbManager db = new SearchKeywordDbManager(RuntimeEnvironment.getApplication());
        db.saveOrUpdate("白萝卜");
        db.saveOrUpdate("白菜");
        db.saveOrUpdate("白菜");
        db.saveOrUpdate("黄瓜");
        assertFalse(db.saveOrUpdate(""));

        List<SearchKeyword> hot = db.findHistroyHotWords("白", 10);
        assertEquals(2, hot.size());
        assertEquals("白菜", hot.get(0).getKeyword());
        // Two saves of 白菜 give a count of 1, which ranks it ahead of the once-saved 白萝卜.
        assertEquals(1, hot.get(0).getSearchCount());
        assertEquals("白萝卜", hot.get(1).getKeyword());
        // The second argument caps the length of the list.
        assertEquals(1, db.findHistroyHotWords("白", 1).size());
    }
}
