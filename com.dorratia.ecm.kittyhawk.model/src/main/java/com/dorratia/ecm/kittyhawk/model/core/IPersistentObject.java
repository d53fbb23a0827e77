package com.dorratia.ecm.kittyhawk.model.core;

import java.io.Serializable;

/**
 * general persistency object based on hibernate/jpa mapping
 */
public interface IPersistentObject<ID extends Serializable> {
	/**
	 * get primary key
	 */
	ID getId();
}
