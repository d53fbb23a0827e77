package com.dorratia.ecm.kittyhawk.oms.core.dao.impl;

import com.dorratia.base.dao.jpa.GenericDAOImpl;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipperLocation;
import com.dorratia.ecm.kittyhawk.oms.core.dao.ShipperLocationDao;

/**
 * ShipperLocationDao on the generic DAO; DaoManager creates it through the DAO factory.
 */
public class ShipperLocationDaoImpl extends GenericDAOImpl<ShipperLocation, Integer> implements ShipperLocationDao {
}
