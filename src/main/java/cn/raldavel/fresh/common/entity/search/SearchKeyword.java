/*
 * Holds one search keyword row: its id, text, how many times it was searched and a marketing flag.
 * The xUtils DbUtils annotations map it to the search_keyword table. Constructors build a blank
 * row, a full row, a keyword-only row or a field-by-field copy of another row.
 */
package cn.raldavel.fresh.common.entity.search;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="search_keyword")
public class SearchKeyword{

	@Column(column="id")
    private long id;
	
	@Column(column="keyword")
    private String keyword;
    
	@Column(column="search_count")
    private long searchCount;
	
	@Column(column="is_marketing")
    private boolean isMarketing;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public long getSearchCount() {
		return searchCount;
	}

	public void setSearchCount(long searchCount) {
		this.searchCount = searchCount;
	}

	public boolean isMarketing() {
		return isMarketing;
	}

	public void setMarketing(boolean isMarketing) {
		this.isMarketing = isMarketing;
	}
	
	public SearchKeyword(){}
	
	public SearchKeyword(long id, String keyword, long searchCount,
			boolean isMarketing) {
		super();
		this.id = id;
		this.keyword = keyword;
		this.searchCount = searchCount;
		this.isMarketing = isMarketing;
	}
	
	/**
	 * Only the text is set here, so id and searchCount stay 0 and isMarketing stays false.
	 */
	public SearchKeyword(String keyword) {
		super();
		this.keyword = keyword;
	}
	
	/**
	 * Reads every field through the source's getters, so a null argument throws
	 * NullPointerException.
	 */
	public SearchKeyword(SearchKeyword searchKeyword){
		this.id = searchKeyword.getId();
		this.keyword = searchKeyword.getKeyword();
		this.searchCount = searchKeyword.getSearchCount();
		this.isMarketing = searchKeyword.isMarketing();
	}

	@Override
	public String toString() {
		// The string is labelled SearchKeywordResponseDTO, so log lines show that prefix instead
		// of this class name.
		return "SearchKeywordResponseDTO [id=" + id + ", keyword=" + keyword
				+ ", searchCount=" + searchCount + ", isMarketing="
				+ isMarketing + "]";
	}
	
}
