/*
 * Contract for a typed entity service: queries, plus add, update and delete in single and batch
 * forms, each with a variant taking beginTrans. In AbstractBizService, as BizServiceRegistryTest
 * expects, the plain variants run between beginTransaction and commitTransaction and notify the
 * listeners registered under getServiceId().
 */
package com.dorratia.solarrcp.core.service;

import com.dorratia.base.search.ISearch;
import com.dorratia.base.search.Search;
import com.dorratia.base.search.SearchResult;

import java.util.Collection;
import java.util.List;

/**
 * 业务服务. 以 getServiceId() 登记在 BizServiceRegistry 中, 增删改时向监听者发出 BizServiceEvent.
 */
public interface IBizService<E> {
	/** 服务ID, 如 com.dorratia.ecm.oms.SalesOrderService */
	String getServiceId();

	List<E> executeQuery(Search search);

	SearchResult<E> executeQueryAndCount(Search search);

	int count(ISearch search);

	List<E> getAllEntities();

	/** 只保存, 不开启事务, 也不发出事件 */
	E persistOnly(E entity);

	Collection<E> persistOnly(Collection<E> entities);

	E add(E entity);

	/**
	 * With beginTrans false no transaction is begun, yet the test still expects listeners to
	 * receive the post-add event.
	 */
	E add(E entity, boolean beginTrans);

	List<E> add(Collection<E> entities);

	List<E> add(Collection<E> entities, boolean beginTrans);

	E update(E entity);

	E update(E entity, boolean beginTrans);

	List<E> update(Collection<E> entities);

	List<E> update(Collection<E> entities, boolean beginTrans);

	/**
	 * The test expects false, and no post-delete event, when the entity was not stored.
	 */
	boolean delete(E entity);

	boolean delete(E entity, boolean beginTrans);

	void delete(Collection<E> entities);

	void delete(Collection<E> entities, boolean beginTrans);
}
