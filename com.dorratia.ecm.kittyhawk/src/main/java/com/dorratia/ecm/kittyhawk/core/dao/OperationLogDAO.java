/*
 * Data-access contract for OperationLog entities with Long ids; DaoManager maps it to
 * OperationLogDAOImpl.
 */
package com.dorratia.ecm.kittyhawk.core.dao;

import com.dorratia.base.dao.jpa.GenericDAO;
import com.dorratia.ecm.kittyhawk.model.common.OperationLog;

public interface OperationLogDAO extends GenericDAO<OperationLog, Long> {

}
