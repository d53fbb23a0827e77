/*
 * The page-plus-total result returned by GenericDAO.searchAndCount.
 */
package com.dorratia.base.search;

import java.util.List;

/**
 * One page of results with the total count of all matching rows.
 */
public class SearchResult<T> extends com.googlecode.genericdao.search.SearchResult<T> {
	private static final long serialVersionUID = 1L;

	public SearchResult() {
		super();
	}

	public SearchResult(List<T> result, int totalCount) {
		// Sets the library superclass's protected fields directly.
		this.result = result;
		this.totalCount = totalCount;
	}
}
