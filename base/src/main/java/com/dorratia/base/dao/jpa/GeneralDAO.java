package com.dorratia.base.dao.jpa;

import java.io.Serializable;

/**
 * DAO for entities of any class.
 */
public interface GeneralDAO {

	/**
	 * @return the entity, or null when none has the id
	 */
	<T> T find(Class<T> type, Serializable id);

	/**
	 * Copies the state of a detached entity onto the stored one.
	 *
	 * @return the stored instance
	 */
	<T> T merge(T entity);

	/**
	 * Inserts an entity that has no valid id or is not stored yet, else merges it.
	 *
	 * @return the saved instance
	 */
	<T> T save(T entity);
}
