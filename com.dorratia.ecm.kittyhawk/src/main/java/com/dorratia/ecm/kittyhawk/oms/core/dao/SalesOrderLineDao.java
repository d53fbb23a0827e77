package com.dorratia.ecm.kittyhawk.oms.core.dao;

import com.dorratia.base.dao.jpa.GenericDAO;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;

/**
 * SalesOrderLineDao interface.
 */
public interface SalesOrderLineDao extends GenericDAO<SalesOrderLine, Long> {
}
