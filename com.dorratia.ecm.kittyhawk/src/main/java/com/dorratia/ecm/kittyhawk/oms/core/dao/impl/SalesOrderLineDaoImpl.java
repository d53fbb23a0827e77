package com.dorratia.ecm.kittyhawk.oms.core.dao.impl;

import com.dorratia.base.dao.jpa.GenericDAOImpl;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;
import com.dorratia.ecm.kittyhawk.oms.core.dao.SalesOrderLineDao;

/**
 * SalesOrderLineDao on the generic DAO; DaoManager creates it through the DAO factory.
 */
public class SalesOrderLineDaoImpl extends GenericDAOImpl<SalesOrderLine, Long> implements SalesOrderLineDao {
}
