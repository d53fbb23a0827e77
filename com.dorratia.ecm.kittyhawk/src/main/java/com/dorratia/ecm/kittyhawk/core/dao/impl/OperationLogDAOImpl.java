/*
 * Inherits all OperationLog persistence from GenericDAOImpl; DaoManager has the DAO factory build
 * this class and stores the result under OperationLogDAO.
 */
package com.dorratia.ecm.kittyhawk.core.dao.impl;

import com.dorratia.base.dao.jpa.GenericDAOImpl;
import com.dorratia.ecm.kittyhawk.core.dao.OperationLogDAO;
import com.dorratia.ecm.kittyhawk.model.common.OperationLog;

public class OperationLogDAOImpl extends GenericDAOImpl<OperationLog, Long> implements OperationLogDAO {

}
