/*
 * Adds this package's ISearch to the library's Search, so an instance can be passed to GenericDAO
 * methods.
 */
package com.dorratia.base.search;

/**
 * Mutable query handed to GenericDAO.search/searchAndCount/count: addFilter, addFilterEqual,
 * addFilterAnd, addSort(property, desc), setMaxResults and setPage (0 based) come from the
 * generic-DAO search library.
 */
public class Search extends com.googlecode.genericdao.search.Search implements ISearch {
	private static final long serialVersionUID = 1L;

	public Search() {
		super();
	}
}
