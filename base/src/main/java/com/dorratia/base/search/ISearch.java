package com.dorratia.base.search;

/**
 * A query on one entity class: filters, sorts and paging. The query is built by the generic-DAO
 * search library (com.googlecode.genericdao), whose ISearch this is.
 */
public interface ISearch extends com.googlecode.genericdao.search.ISearch {
}
