/*
 * Maps only the CUSTOMERRATING_ID key; the key has no generator and no setter here, so JPA sets it
 * from the row through the field.
 */
package com.dorratia.ecm.kittyhawk.model.crm;

import com.dorratia.ecm.kittyhawk.model.core.AbstractPersistentObject;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * rating of a customer account
 */
@Entity
@Table(name = "CUSTOMERRATING")
public class CustomerRating extends AbstractPersistentObject<Integer> {

	@Id
	@Column(name = "CUSTOMERRATING_ID")
	private Integer id;

	@Override
	public Integer getId() {
		return id;
	}
}
