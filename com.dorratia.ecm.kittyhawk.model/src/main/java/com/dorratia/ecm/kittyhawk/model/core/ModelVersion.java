/*
 * JPA entity for the MODELVERSION table, holding a model version string, the version it replaced
 * and an upgrade timestamp, each reached through plain getters and setters.
 */
package com.dorratia.ecm.kittyhawk.model.core;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * ModelVersion
 */
@Entity
@Table(name="MODELVERSION")
public class ModelVersion extends AbstractPersistentObject<Integer> {

    /**
     * The key has no generated value and this class offers no setter for it, so it is only read
     * through getId.
     */
    @Id
    @Column(name="MODELVERSION_ID")
    private Integer id;

    /**
     * Both version strings are free text capped at 64 characters by their column definitions;
     * nothing here checks their format or links previousVersion to another row.
     */
    @Column(name="MODELVERSION", columnDefinition="VARCHAR(64)")
    private String modelVersion;

    @Column(name="PREVIOUSVERSION", columnDefinition="VARCHAR(64)")
    private String previousVersion;

    /**
     * Kept as a plain number; this class applies no unit or conversion.
     */
    @Column(name="DATEUPGRADED")
    private Long dateUpgraded;

    /* (non-Javadoc)
     * @see com.dorratia.ecm.kittyhawk.model.core.IPersistentObject#getId()
     */
    @Override
    public Integer getId() {
        return id;
    }

    /**
     * @return the modelVersion
     */
    public String getModelVersion() {
        return modelVersion;
    }

    /**
     * @param modelVersion the modelVersion to set
     */
    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    /**
     * @return the previousVersion
     */
    public String getPreviousVersion() {
        return previousVersion;
    }

    /**
     * @param previousVersion the previousVersion to set
     */
    public void setPreviousVersion(String previousVersion) {
        this.previousVersion = previousVersion;
    }

    public Long getDateUpgraded() {
        return dateUpgraded;
    }

    public void setDateUpgraded(Long dateUpgraded) {
        this.dateUpgraded = dateUpgraded;
    }

}
