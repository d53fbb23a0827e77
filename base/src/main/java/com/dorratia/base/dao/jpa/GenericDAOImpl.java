/*
 * Binds the generic-DAO library's JPA operations to one entity class, found from the subclass's
 * type argument, and to the transactions of a DaoFactory. Every public method wraps a library _
 * call in daoFactory.execute, so it joins the thread's active transaction or runs in one of its
 * own. init must run before any of them, because em() and execute go through daoFactory. release
 * lets a thread-local resource cleanup discard an unfinished transaction.
 */
package com.dorratia.base.dao.jpa;

import com.dorratia.base.search.ISearch;
import com.dorratia.base.search.SearchResult;
import com.dorratia.core.lang.IThreadLocalResource;
import com.googlecode.genericdao.dao.DAOUtil;
import com.googlecode.genericdao.dao.jpa.JPABaseDAO;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;

/**
 * GenericDAO on the generic-DAO library's JPA base: the library persists, merges, removes and
 * turns a Search into JPQL, on the EntityManager of the calling thread's transaction. Subclasses
 * name the entity class as type argument; DaoFactory.initSpecificDao creates them.
 */
public class GenericDAOImpl<T, ID extends Serializable> extends JPABaseDAO implements GenericDAO<T, ID>,
		IThreadLocalResource {

	/**
	 * Read from the concrete subclass's type arguments; for example, class OrderDao extends
	 * GenericDAOImpl<Order, Long> yields Order.class.
	 */
	@SuppressWarnings("unchecked")
	protected Class<T> persistentClass = (Class<T>) DAOUtil.getTypeArguments(GenericDAOImpl.class,
			this.getClass()).get(0);

	/**
	 * Null until init is called; every DAO method needs it set.
	 */
	private DaoFactory daoFactory;

	void init(DaoFactory factory) {
		this.daoFactory = factory;
		setSearchProcessor(factory.getSearchProcessor());
	}

	@Override
	protected EntityManager em() {
		return daoFactory.getEntityManager();
	}

	@Override
	public T find(ID id) {
		return daoFactory.execute(() -> _find(persistentClass, id));
	}

	@Override
	public List<T> findAll() {
		return daoFactory.execute(() -> _all(persistentClass));
	}

	@Override
	public T save(T entity) {
		return daoFactory.execute(() -> _persistOrMerge(entity));
	}

	@SuppressWarnings("unchecked")
	@Override
	public T[] save(Object... entities) {
		// The cast to T[] is unchecked, so entities of other classes are not rejected here.
		return daoFactory.execute(() -> _persistOrMerge(persistentClass, (T[]) entities));
	}

	@Override
	public boolean remove(T entity) {
		return daoFactory.execute(() -> _removeEntity(entity));
	}

	@Override
	public void remove(Object... entities) {
		daoFactory.execute(() -> {
			_removeEntities(entities);
			// execute takes a Supplier, so the void removal returns null.
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<T> search(ISearch search) {
		return daoFactory.execute(() -> _search(persistentClass, search));
	}

	@SuppressWarnings("unchecked")
	@Override
	public SearchResult<T> searchAndCount(ISearch search) {
		return daoFactory.execute(() -> {
			// Converts the library's SearchResult into this package's subclass, keeping the page
			// and the total count.
			com.googlecode.genericdao.search.SearchResult<T> r = _searchAndCount(persistentClass, search);
			return new SearchResult<T>(r.getResult(), r.getTotalCount());
		});
	}

	@Override
	public int count(ISearch search) {
		return daoFactory.execute(() -> _count(persistentClass, search));
	}

	@Override
	public int count() {
		return daoFactory.execute(() -> _count(persistentClass));
	}

	/**
	 * Ends the calling thread's transaction, if any, without committing it.
	 */
	@Override
	public void release() {
		// Closes without committing: an active transaction is rolled back and the thread's
		// EntityManager is closed.
		daoFactory.closeConnection();
	}
}
