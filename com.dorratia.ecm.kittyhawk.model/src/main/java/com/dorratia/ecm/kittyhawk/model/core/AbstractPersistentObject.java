/*
 * Gives every entity id-based equality and a class-based hash code, with validId telling stored
 * objects from new ones.
 */
package com.dorratia.ecm.kittyhawk.model.core;

import java.io.Serializable;

import javax.persistence.MappedSuperclass;

/**
 * Base of the entities. Two objects are equal when they are of the same class and have the same
 * id, so instances loaded in different transactions compare equal; objects without id are equal
 * only to themselves. The hash code depends on the class only, so it does not change when persist
 * assigns the id and the object stays found in a HashSet.
 */
@MappedSuperclass
public abstract class AbstractPersistentObject<ID extends Serializable> implements IPersistentObject<ID> {

	/**
	 * @return whether the id is set, i.e. the object has been stored
	 */
	public boolean validId() {
		// Generated ids are assigned on save, so this turns true at save, before any commit, as
		// DatabaseTest checks.
		return getId() != null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// getClass, not instanceof: an object of a subclass is never equal to an object of its
		// superclass, even with the same id.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		ID id = getId();
		return id != null && id.equals(((AbstractPersistentObject<?>) obj).getId());
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
