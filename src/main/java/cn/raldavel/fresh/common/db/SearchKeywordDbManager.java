/*
 * Keeps the search history as SearchKeyword rows, counting how often each keyword was saved and
 * returning matches ordered by that count.
 */
package cn.raldavel.fresh.common.db;

import android.content.Context;

import cn.raldavel.fresh.common.entity.search.SearchKeyword;
import cn.raldavel.fresh.common.utils.Utils;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class SearchKeywordDbManager extends DbManager<SearchKeyword> {

	public SearchKeywordDbManager(Context context) {
		super(context);
	}


	public boolean saveOrUpdate(String searchKeyword) {
		// Keywords that Utils.stringIsValid rejects return false without touching the database.
		if (Utils.stringIsValid(searchKeyword)) {
			try {
				List<SearchKeyword> list = dbUtils.findAll(Selector.from(SearchKeyword.class).where("keyword", "=", searchKeyword));
				if (Utils.listIsValid(list)) {
					// 已存在的关键词只累加搜索次数
					for (SearchKeyword s : list) {
						if (s == null)
							continue;
						// Only the first non-null match is counted up, for example from 3 to 4,
						// and its save result is returned at once.
						s.setSearchCount(s.getSearchCount() + 1);
						return super.saveOrUpdate(s);
					}
				}
				return super.saveOrUpdate(new SearchKeyword(searchKeyword));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return false;
	}


	/**
	 * 查找历史热词
	 */
	public List<SearchKeyword> findHistroyHotWords(String keyword, int pageSize) {
		List<SearchKeyword> list = null;
		try {
			// Matches the keyword anywhere in the text, so "app" finds "apple", highest
			// search_count first, at most pageSize rows; on error an empty list is returned
			// instead of null.
			list = dbUtils.findAll(Selector.from(SearchKeyword.class).where(WhereBuilder.b("keyword", "like", "%" + keyword + "%")).orderBy("search_count", true).limit(pageSize));
		} catch (DbException e) {
			e.printStackTrace();
			list = new ArrayList<SearchKeyword>();
		}
		return list;
	}
}
