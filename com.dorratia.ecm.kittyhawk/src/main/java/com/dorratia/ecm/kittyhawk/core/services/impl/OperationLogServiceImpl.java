/*
 * Stores OperationLog entries through the generic CRUD base class under a fixed service id. The
 * base class reaches the database through the DAO that this class fetches from DaoManager, and
 * both add methods hand their input to the base class's add overloads.
 */
package com.dorratia.ecm.kittyhawk.core.services.impl;

import com.dorratia.ecm.kittyhawk.AbstractCrudService;
import com.dorratia.ecm.kittyhawk.core.dao.OperationLogDAO;
import com.dorratia.ecm.kittyhawk.core.services.OperationLogService;
import com.dorratia.ecm.kittyhawk.dao.manager.DaoManager;
import com.dorratia.ecm.kittyhawk.model.common.OperationLog;

import java.util.List;

public class OperationLogServiceImpl extends AbstractCrudService<OperationLog, Long, OperationLogDAO>
		implements OperationLogService {

	@Override
	public String getServiceId() {
		return "com.dorratia.ecm.kittyhawk.core.services.OperationLogService";
	}

	@Override
	protected OperationLogDAO getDao() {
		return (OperationLogDAO) DaoManager.getDao(OperationLogDAO.class);
	}

	@Override
	public void addOperationLog(OperationLog entity) {
		super.add(entity);
	}

	@Override
	public void addOperationLogs(List<OperationLog> entities) {
		super.add(entities);
	}
}
