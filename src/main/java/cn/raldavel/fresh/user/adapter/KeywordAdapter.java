/*
 * Fills a search-suggestion list with local history matches first and suggested keywords after
 * them. clearThinks runs for each new input: it empties the list and loads matching history
 * keywords from SearchKeywordDbManager. addRows then appends suggestions, skipping any whose text
 * is already in the history. fillInView marks the first history row with a clock and the first
 * suggestion with a search icon, so it relies on history rows staying at the front.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldavel.fresh.common.db.SearchKeywordDbManager;
import cn.raldavel.fresh.common.entity.search.SearchKeyword;
import cn.raldavel.fresh.common.ui.AbstractItemAdapter;
import cn.raldavel.fresh.common.utils.Utils;
import cn.raldavel.fresh.user.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 用于保存搜索时关键字提示适配器
 * 
 */
public class KeywordAdapter extends AbstractItemAdapter<SearchKeyword> {
	
	/**
	 * Must be set by clearThinks before any row is drawn, since fillInView reads its size.
	 */
	private List<SearchKeyword> histroyKeywords = null;
	private List<SearchKeyword> thinkKeywords = null;
	private SearchKeywordDbManager dbManager = null;

	public KeywordAdapter(Context context, int viewResourceId) {
		super(context, viewResourceId);
		dbManager = new SearchKeywordDbManager(context);
	}

	public void clearThinks(String keyword) {
		super.clear();
		histroyKeywords = dbManager.findHistroyHotWords(keyword, 2);
		if (histroyKeywords == null) {
			histroyKeywords = new ArrayList<SearchKeyword>();
		}
		super.addRows(histroyKeywords);
	}
	
	@Override
	public void addRows(Collection<SearchKeyword> rows) {
		// Duplicates are checked only against history and only by keyword text; repeats inside
		// rows itself are kept.
		if(Utils.listIsValid(histroyKeywords)){
			for(SearchKeyword keyword:rows){
				if(!exist(keyword)){
					super.addRow(keyword);
				}
			}
		}else{
			super.addRows(rows);
		}
		
	}
	
	private boolean exist(SearchKeyword keyword){
		boolean flag=false;
		for(SearchKeyword localKeyword:histroyKeywords){
			if(keyword.getKeyword().equals(localKeyword.getKeyword())){
				flag=true;
				break;
			}
		}
		
		return flag;
	}
	
	/**
	 * Removes position 0 once per history entry, which works only because history rows occupy the
	 * front. For example, two history rows and three suggestions leave the three suggestions.
	 * Resetting the list afterwards makes fillInView mark the new first row as the start of the
	 * suggestions.
	 */
	public void clearHistroys(){
		if(Utils.listIsValid(histroyKeywords)){
			for(int i=0;i<histroyKeywords.size();i++){
				try {
					super.remove(0);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			histroyKeywords=new ArrayList<SearchKeyword>();
			
		}
		
	}

	@Override
	protected void fillInView(int position, View convertView, SearchKeyword row) {
		ImageView ivMark=(ImageView) convertView.findViewById(R.id.ivMark);
		TextView tvWord=(TextView) convertView.findViewById(R.id.tvWord);
		// With two history rows: row 0 gets the clock, row 1 no icon, row 2 the search icon, and
		// later rows none. The icon is cleared explicitly because views are reused.
		if(position<histroyKeywords.size()){
			if(position==0){
				ivMark.setImageResource(R.drawable.icon_clock);
			}else{
				ivMark.setImageDrawable(null);
			}
			
		}else if(position==histroyKeywords.size()){
			ivMark.setImageResource(R.drawable.icon_search_unchecked);
		}else{
			ivMark.setImageDrawable(null);
		}
		
		if (row != null) {
			tvWord.setText(row.getKeyword());
		}

	}

}
