/*
 * Business-service contract for OperationLog entries that adds single and batch insert methods to
 * IBizService; OperationLogServiceImpl passes both to its CRUD base class.
 */
package com.dorratia.ecm.kittyhawk.core.services;

import com.dorratia.ecm.kittyhawk.model.common.OperationLog;
import com.dorratia.solarrcp.core.service.IBizService;

import java.util.List;

public interface OperationLogService extends IBizService<OperationLog> {
	public void addOperationLog(OperationLog entity);

	public void addOperationLogs(List<OperationLog> entities);
}
