/*
 * Maps flags, subclasses included, to one table with a generated integer key and two Boolean
 * markers that start false on new objects. The FLAGTYPE value identifies the subclass of each row
 * and holds at most 32 characters.
 */
package com.dorratia.ecm.kittyhawk.model.common;

import com.dorratia.ecm.kittyhawk.model.core.AbstractPersistentObject;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

/**
 * A flag users put on records, e.g. SalesOrderFlag on orders. All kinds share one table; the
 * column FLAGTYPE tells them apart. System flags come with the database and have an icon.
 */
@Entity
@Table(name = "FLAG")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "FLAGTYPE", length = 32)
public class Flag extends AbstractPersistentObject<Integer> {

	/**
	 * Taken on persist from the generator named MISC_GEN, so the id is null and validId false
	 * until then; Shop draws from the same generator.
	 */
	@Id
	@GeneratedValue(generator = "MISC_GEN")
	@Column(name = "FLAG_ID")
	private Integer id;

	@Column(name = "NAME", columnDefinition = "VARCHAR(64)")
	private String name;

	/* 图标编号，只有系统旗标有 */
	@Column(name = "ICONPATH", columnDefinition = "VARCHAR(255)")
	private String iconPath;

	/**
	 * The template database holds five sales-order flags, and exactly one of them is both default
	 * and system, as DatabaseTest checks.
	 */
	@Column(name = "ISSYSTEM")
	private Boolean isSystem = Boolean.FALSE;

	@Column(name = "ISDEFAULT")
	private Boolean isDefault = Boolean.FALSE;

	@Override
	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public Boolean getIsSystem() {
		return isSystem;
	}

	public void setIsSystem(Boolean isSystem) {
		this.isSystem = isSystem;
	}

	public Boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}
}
