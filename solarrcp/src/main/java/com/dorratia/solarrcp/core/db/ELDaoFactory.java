/*
 * Builds a DaoFactory on an EclipseLink EntityManagerFactory. init copies the caller's properties,
 * adds the class loader, creates the factory, and opens and closes one EntityManager to force the
 * database login; only when that succeeds does it return the factory wrapped in ELDaoFactory.
 */
package com.dorratia.solarrcp.core.db;

import com.dorratia.base.dao.jpa.DaoFactory;
import com.dorratia.base.dao.jpa.PersistenceContextPattern;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceException;

import org.eclipse.persistence.config.PersistenceUnitProperties;
import org.eclipse.persistence.jpa.PersistenceProvider;

/**
 * DaoFactory on EclipseLink. The provider is called directly, so no OSGi JPA service is needed:
 * META-INF/persistence.xml, the entity classes and the JDBC driver are all looked up through the
 * class loader given to init.
 */
public class ELDaoFactory extends DaoFactory {

	/**
	 * Private, so every instance comes from init, which has already proven the database reachable.
	 */
	private ELDaoFactory(EntityManagerFactory emf) {
		super(emf);
	}

	/**
	 * Opens the persistence unit and logs in to its database, so that a missing database or a
	 * wrong password fails here (as PersistenceException) and the tables are created here when
	 * properties ask for it (eclipselink.ddl-generation).
	 *
	 * @param properties JPA properties (JDBC driver, url, user, password, ...); not kept
	 * @param unitName name of the unit in META-INF/persistence.xml
	 * @param pattern PER_TRANSACTION: one persistence context per transaction
	 * @param classLoader loader of the bundle that holds persistence.xml and the entities
	 */
	public static DaoFactory init(Map<String, Object> properties, String unitName,
			PersistenceContextPattern pattern, ClassLoader classLoader) {
		// Working on a copy leaves the caller's map unchanged by the CLASSLOADER entry added next.
		Map<String, Object> props = new HashMap<String, Object>(properties);
		props.put(PersistenceUnitProperties.CLASSLOADER, classLoader);
		// Under JPA, a provider returns null when it does not handle the named unit, rather than
		// throwing.
		EntityManagerFactory emf = new PersistenceProvider().createEntityManagerFactory(unitName, props);
		if (emf == null) {
			throw new PersistenceException("No persistence unit '" + unitName + "' found");
		}
		try {
			// Opening an EntityManager makes EclipseLink deploy the unit and log in, so connection
			// errors and DDL generation happen here.
			emf.createEntityManager().close();
		} catch (RuntimeException e) {
			// The factory is closed on failure so that it does not stay half-open, and the
			// original exception is rethrown unchanged.
			emf.close();
			throw e;
		}
		return new ELDaoFactory(emf);
	}
}
