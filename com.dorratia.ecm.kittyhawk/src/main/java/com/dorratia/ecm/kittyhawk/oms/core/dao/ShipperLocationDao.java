package com.dorratia.ecm.kittyhawk.oms.core.dao;

import com.dorratia.base.dao.jpa.GenericDAO;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipperLocation;

/**
 * ShipperLocationDao interface.
 */
public interface ShipperLocationDao extends GenericDAO<ShipperLocation, Integer> {
}
