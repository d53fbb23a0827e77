/*
 * Implements GeneralDAO by passing each library call (_find, _merge, _persistOrMerge) to
 * DaoFactory.execute. The library reaches the thread's EntityManager through the overridden em(),
 * and the factory supplies the search processor.
 */
package com.dorratia.base.dao.jpa;

import com.googlecode.genericdao.dao.jpa.JPABaseDAO;

import java.io.Serializable;

import javax.persistence.EntityManager;

/**
 * GeneralDAO on the generic-DAO library's JPA base, like GenericDAOImpl.
 */
class GeneralDAOImpl extends JPABaseDAO implements GeneralDAO {
	private final DaoFactory daoFactory;

	GeneralDAOImpl(DaoFactory factory) {
		this.daoFactory = factory;
		setSearchProcessor(factory.getSearchProcessor());
	}

	@Override
	protected EntityManager em() {
		// Throws IllegalStateException unless called inside execute or an open transaction.
		return daoFactory.getEntityManager();
	}

	@Override
	public <T> T find(Class<T> type, Serializable id) {
		return daoFactory.execute(() -> _find(type, id));
	}

	@Override
	public <T> T merge(T entity) {
		return daoFactory.execute(() -> _merge(entity));
	}

	@Override
	public <T> T save(T entity) {
		return daoFactory.execute(() -> _persistOrMerge(entity));
	}
}
