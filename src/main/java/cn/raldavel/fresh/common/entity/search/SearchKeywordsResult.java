/*
 * Pairs a search word with the list of SearchKeyword rows that go with it. It is a plain mutable
 * holder with getters, setters and two constructors.
 */
package cn.raldavel.fresh.common.entity.search;

import java.util.List;

/*
 * List of Keywords.
 */
public class SearchKeywordsResult {

    /*
     * Search word.
     */
    private String searchWord;


    /*
     * Search result.
     */
    private List<SearchKeyword> keywords;


	public String getSearchWord() {
		return searchWord;
	}


	public void setSearchWord(String searchWord) {
		this.searchWord = searchWord;
	}


	public List<SearchKeyword> getKeywords() {
		return keywords;
	}


	public void setKeywords(List<SearchKeyword> keywords) {
		this.keywords = keywords;
	}


	@Override
	public String toString() {
		return "SearchKeywordListResponseDTO [searchWord=" + searchWord
				+ ", keywords=" + keywords + "]";
	}


	public SearchKeywordsResult() {
		super();
	}


	/**
	 * Keeps the given list reference as it is, so a null list stays null and toString prints
	 * keywords=null.
	 */
	public SearchKeywordsResult(String searchWord, List<SearchKeyword> keywords) {
		super();
		this.searchWord = searchWord;
		this.keywords = keywords;
	}
    
    
}
