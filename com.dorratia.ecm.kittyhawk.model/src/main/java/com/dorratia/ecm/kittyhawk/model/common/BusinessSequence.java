/*
 * Maps one row per named counter. The name is the primary key, and callers read the number, raise
 * it and save it back; DatabaseTest does this twice, adding 2 each time, to reach 4.
 */
package com.dorratia.ecm.kittyhawk.model.common;

import com.dorratia.ecm.kittyhawk.model.core.AbstractPersistentObject;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A named number sequence kept in the database, e.g. "salesOrderSeq" for the order numbers: the
 * last number handed out, counted from the day in prefix (yyyyMMdd).
 */
@Entity
@Table(name = "BUSINESSSEQUENCE")
public class BusinessSequence extends AbstractPersistentObject<String> {

	/**
	 * The key is not generated: the caller sets the name with setSequenceName before saving, and
	 * getId returns it.
	 */
	@Id
	@Column(name = "SEQUENCENAME", columnDefinition = "VARCHAR(64)")
	private String sequenceName;

	@Column(name = "PREFIX", columnDefinition = "VARCHAR(32)")
	private String prefix;

	/**
	 * A primitive long, so a new object starts at 0 and never holds null.
	 */
	@Column(name = "SEQUENCENUMBER")
	private long sequenceNumber;

	@Override
	public String getId() {
		return sequenceName;
	}

	public void setSequenceName(String sequenceName) {
		this.sequenceName = sequenceName;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
