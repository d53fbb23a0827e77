/*
 * Binds the order line service to SalesOrderLineDao, which DaoManager supplies on each getDao
 * call. All create, read, update and delete work is inherited from AbstractCrudService, keyed by
 * Long ids.
 */
package com.dorratia.ecm.kittyhawk.oms.core.services.salesorder;

import com.dorratia.ecm.kittyhawk.AbstractCrudService;
import com.dorratia.ecm.kittyhawk.dao.manager.DaoManager;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;
import com.dorratia.ecm.kittyhawk.oms.core.dao.SalesOrderLineDao;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderLineService;

/**
 * Service for SalesOrderLine entities. The id string below is the key the registry is looked up
 * by, so changing it breaks any caller that fetches this service by name.
 */
public class SalesOrderLineServiceImpl extends AbstractCrudService<SalesOrderLine, Long, SalesOrderLineDao>
		implements SalesOrderLineService {

	public String getServiceId() {
		return "com.dorratia.ecm.oms.SalesOrderLineService";
	}

	@Override
	protected SalesOrderLineDao getDao() {
		// Fetched from DaoManager on every call rather than cached in a field.
		return (SalesOrderLineDao) DaoManager.getDao(SalesOrderLineDao.class);
	}

	
}
