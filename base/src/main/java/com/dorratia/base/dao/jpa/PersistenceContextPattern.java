package com.dorratia.base.dao.jpa;

/**
 * How long a persistence context (EntityManager) of a DaoFactory lives.
 */
public enum PersistenceContextPattern {
	/** one context per transaction: entities read or saved are detached once it ends */
	PER_TRANSACTION
}
