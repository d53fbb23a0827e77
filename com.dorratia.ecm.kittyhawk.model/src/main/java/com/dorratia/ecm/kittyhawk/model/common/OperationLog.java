/*
 * JPA entity for one row of the OPERATIONLOG table, recording an operation's type, target entity
 * id, name, operator, time and comments. The shorter constructors chain into the five-argument
 * one, filling in a null operator and the current epoch milliseconds as the time. Because the
 * mapping annotations sit on fields, JPA reads and writes the fields directly, so the truncation
 * in setComments applies only to values set through that setter.
 */
package com.dorratia.ecm.kittyhawk.model.common;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 操作日志
 *
 */
@Entity
@Table(name = "OPERATIONLOG")
public class OperationLog
{
    /**
     * 主键ID
     */
    @Id
    @GeneratedValue(generator = "MISC_GEN")
    @Column(name = "OPERATIONLOG_ID")
    private Long id;

    /**
     * 操作类型
     */
    @Column(name = "OPERATIONTYPE")
    private OperationType operationType;

    /**
     * 实体编号
     */
    @Column(name = "ENTITYID", columnDefinition = "VARCHAR(64)")
    private String entityId;

    /**
     * 操作名称
     */
    @Column(name = "OPERATIONNAME", columnDefinition = "VARCHAR(64)")
    private String operationName;

    /**
     * 操作人
     */
    @Column(name = "OPERATOR", columnDefinition = "VARCHAR(32)")
    private String operator;

    /**
     * 操作时间
     */
    @Column(name = "OPERATIONTIME")
    private Long operationTime;

    /**
     * 操作的描述信息
     */
    @Column(name = "COMMENTS", columnDefinition = "VARCHAR(255)")
    private String comments;

    /** JPA使用的无参构造 */
    public OperationLog()
    {}

    /** Normal Constructor */
    public OperationLog(OperationType operationType, String entityId,
                        String operationName)
    {
        // Delegates with a null operator, so no operator is recorded.
        this(operationType, entityId, operationName, null);
    }

    /** Normal Constructor */
    public OperationLog(OperationType operationType, String entityId,
                        String operationName, String operator)
    {
        // operationTime defaults to System.currentTimeMillis, in milliseconds since the epoch,
        // taken when the object is built rather than when it is persisted.
        this(operationType, entityId, operationName, operator, System
                .currentTimeMillis());
    }

    /** Normal Constructor */
    public OperationLog(OperationType operationType, String entityId,
                        String operationName, String operator,
                        long operationTime)
    {
        // comments is left null here; it can only be filled in through setComments.
        this.operationType = operationType;
        this.entityId = entityId;
        this.operationName = operationName;
        this.operator = operator;
        this.operationTime = operationTime;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public OperationType getOperationType()
    {
        return operationType;
    }

    public void setOperationType(OperationType operationType)
    {
        this.operationType = operationType;
    }

    public String getEntityId()
    {
        return entityId;
    }

    public void setEntityId(String entityId)
    {
        this.entityId = entityId;
    }

    public String getOperationName()
    {
        return operationName;
    }

    public void setOperationName(String operationName)
    {
        this.operationName = operationName;
    }

    public String getOperator()
    {
        return operator;
    }

    public void setOperator(String operator)
    {
        this.operator = operator;
    }

    public Long getOperationTime()
    {
        return operationTime;
    }

    public void setOperationTime(Long operationTime)
    {
        this.operationTime = operationTime;
    }

    public String getComments()
    {
        return comments;
    }

    public void setComments(String comments)
    {
        // A null comment is stored as null instead of being measured.
        if (comments == null) {
            this.comments = null;
            return;
        }
        int length = comments.length();
        // Text over 255 characters, the size of the VARCHAR(255) column, is cut to 250 characters
        // plus "..." for 253 in total; for example, a 300-character text becomes 253, while
        // exactly 255 is kept whole.
        if (length > 255) {
            this.comments = comments.substring(0, 250) + "...";
        } else {
            this.comments = comments;
        }
    }
}
