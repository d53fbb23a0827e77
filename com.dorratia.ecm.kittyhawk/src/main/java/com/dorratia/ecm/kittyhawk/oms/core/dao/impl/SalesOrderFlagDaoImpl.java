package com.dorratia.ecm.kittyhawk.oms.core.dao.impl;

import com.dorratia.base.dao.jpa.GenericDAOImpl;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderFlag;
import com.dorratia.ecm.kittyhawk.oms.core.dao.SalesOrderFlagDao;

/**
 * SalesOrderFlagDao on the generic DAO; DaoManager creates it through the DAO factory.
 */
public class SalesOrderFlagDaoImpl extends GenericDAOImpl<SalesOrderFlag, Integer> implements SalesOrderFlagDao {
}
