/*
 * Contract of the per-entity DAOs that DaoFactory.initSpecificDao builds. Searches take this
 * package's ISearch, so a Search from com.dorratia.base.search can be passed directly.
 */
package com.dorratia.base.dao.jpa;

import com.dorratia.base.search.ISearch;
import com.dorratia.base.search.SearchResult;

import java.io.Serializable;
import java.util.List;

/**
 * DAO for one entity class T with ids of class ID. Each call made outside a transaction of the
 * DaoFactory runs in a transaction of its own.
 */
public interface GenericDAO<T, ID extends Serializable> {

	/**
	 * @return the entity, or null when none has the id
	 */
	T find(ID id);

	/**
	 * Every stored entity of class T, unfiltered.
	 */
	List<T> findAll();

	/**
	 * Inserts an entity that has no valid id or is not stored yet, else merges it.
	 *
	 * @return the saved instance
	 */
	T save(T entity);

	/**
	 * Saves every entity as save(T) does.
	 *
	 * @return the saved instances, in the order given
	 */
	T[] save(Object... entities);

	/**
	 * @return false when the entity was not stored
	 */
	boolean remove(T entity);

	void remove(Object... entities);

	/**
	 * The entities of T matching the search's filters, sorted and paged as it asks.
	 */
	List<T> search(ISearch search);

	/**
	 * @return the page the search asks for, with the count of all rows that match its filters
	 */
	SearchResult<T> searchAndCount(ISearch search);

	/**
	 * @return the count of rows that match the filters; paging is ignored
	 */
	int count(ISearch search);

	/**
	 * Number of all stored entities of T.
	 */
	int count();
}
