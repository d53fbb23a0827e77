package com.dorratia.ecm.kittyhawk.oms.core.dao;

import com.dorratia.base.dao.jpa.GenericDAO;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderFlag;

/**
 * SalesOrderFlagDao interface.
 */
public interface SalesOrderFlagDao extends GenericDAO<SalesOrderFlag, Integer> {
}
