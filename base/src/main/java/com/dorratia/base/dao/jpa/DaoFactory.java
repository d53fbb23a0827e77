/*
 * Gives the DAOs their EntityManager. Each thread holds at most one, in a ThreadLocal:
 * beginTransaction creates it and closeConnection drops it, and commitTransaction always ends by
 * calling closeConnection. DAO methods hand their work to execute, which either joins the thread's
 * active transaction or wraps the work in a begin and commit of its own. The DAOs reach the
 * EntityManager through getEntityManager and share the searchProcessor built once in the
 * constructor. A caller that groups several calls must pair beginTransaction with
 * commitTransaction or closeConnection on the same thread, because the EntityManager stays bound
 * to that thread until then.
 */
package com.dorratia.base.dao.jpa;

import com.googlecode.genericdao.search.jpa.JPAAnnotationMetadataUtil;
import com.googlecode.genericdao.search.jpa.JPASearchProcessor;

import java.io.Serializable;
import java.util.function.Supplier;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

/**
 * Hands out the DAOs of one open persistence unit and keeps each thread's transaction. A
 * persistence context lives for one transaction (PersistenceContextPattern.PER_TRANSACTION):
 * beginTransaction opens an EntityManager for the calling thread, commitTransaction commits and
 * closes it. A DAO call made outside beginTransaction/commitTransaction runs in a transaction of
 * its own, so the entities it returns are detached.
 */
public class DaoFactory {
	private final EntityManagerFactory emf;
	private final JPASearchProcessor searchProcessor;
	/**
	 * One EntityManager per thread, so threads never share a persistence context; it is absent
	 * between transactions.
	 */
	private final ThreadLocal<EntityManager> entityManager = new ThreadLocal<EntityManager>();
	private GeneralDAO generalDao;

	protected DaoFactory(EntityManagerFactory emf) {
		this.emf = emf;
		// ids are read the JPA way: the library's annotation reader misses an id declared in an
		// entity superclass (e.g. Flag of SalesOrderFlag)
		searchProcessor = new JPASearchProcessor(new JPAAnnotationMetadataUtil() {
			@Override
			public Serializable getId(Object entity) {
				return (Serializable) emf.getPersistenceUnitUtil().getIdentifier(entity);
			}
		});
	}

	/**
	 * Starts a transaction on the calling thread; inside one already started it does nothing.
	 */
	public void beginTransaction() {
		EntityManager em = entityManager.get();
		// The first call on a thread creates the EntityManager; a later call reuses it and begins
		// a transaction only when none is active.
		if (em == null) {
			em = emf.createEntityManager();
			entityManager.set(em);
		}
		if (!em.getTransaction().isActive()) {
			em.getTransaction().begin();
		}
	}

	/**
	 * Commits the calling thread's transaction and closes its persistence context, also when the
	 * commit fails (javax.persistence.RollbackException).
	 */
	public void commitTransaction() {
		EntityManager em = entityManager.get();
		// Nothing was begun on this thread, so there is nothing to commit or close.
		if (em == null) {
			return;
		}
		try {
			if (em.getTransaction().isActive()) {
				em.getTransaction().commit();
			}
		} finally {
			// Closing in finally frees the thread even after a failed commit; closeConnection
			// rolls back if the transaction is still active.
			closeConnection();
		}
	}

	/**
	 * Drops the calling thread's persistence context; a transaction not committed is rolled back.
	 */
	public void closeConnection() {
		EntityManager em = entityManager.get();
		if (em == null) {
			return;
		}
		// The EntityManager is unbound before rollback and close, so even if either of them
		// throws, the thread's next transaction gets a new EntityManager.
		entityManager.remove();
		try {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
		} finally {
			em.close();
		}
	}

	/**
	 * Closes the persistence unit; the factory can't be used afterwards.
	 */
	public void close() {
		closeConnection();
		// The guard lets close be called more than once.
		if (emf.isOpen()) {
			emf.close();
		}
	}

	public GeneralDAO getGeneralDao() {
		// Created on first request and the same instance returned afterwards.
		if (generalDao == null) {
			generalDao = new GeneralDAOImpl(this);
		}
		return generalDao;
	}

	/**
	 * Creates a DAO of the given class (a GenericDAOImpl subclass with a no-argument constructor)
	 * working on this factory.
	 */
	public <T> T initSpecificDao(Class<T> daoClass) {
		T dao;
		try {
			dao = daoClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Can't create DAO " + daoClass.getName(), e);
		}
		// Only GenericDAOImpl subclasses get this factory; any other class is returned as
		// constructed, without it.
		if (dao instanceof GenericDAOImpl) {
			((GenericDAOImpl<?, ?>) dao).init(this);
		}
		return dao;
	}

	JPASearchProcessor getSearchProcessor() {
		return searchProcessor;
	}

	EntityManager getEntityManager() {
		EntityManager em = entityManager.get();
		// DAO library calls reach this method through em(); outside execute or beginTransaction no
		// EntityManager exists, so this throws.
		if (em == null) {
			throw new IllegalStateException("No transaction on this thread");
		}
		return em;
	}

	/**
	 * Runs work in the calling thread's transaction, or in one of its own that is committed when
	 * the work returns and rolled back when it throws.
	 */
	<R> R execute(Supplier<R> work) {
		EntityManager em = entityManager.get();
		// Joins the caller's transaction: the work runs without a commit, so the caller's
		// commitTransaction decides the outcome.
		if (em != null && em.getTransaction().isActive()) {
			return work.get();
		}
		// Example: find with no transaction on the thread creates an EntityManager, runs the
		// query, commits and closes, so the returned entity is detached.
		beginTransaction();
		R result;
		try {
			result = work.get();
		} catch (RuntimeException e) {
			// Rolls back and unbinds before rethrowing, so a failed call leaves no EntityManager
			// on the thread.
			closeConnection();
			throw e;
		}
		commitTransaction();
		return result;
	}
}
