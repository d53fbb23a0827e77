/*
 * Data-access contract for shops keyed by Integer, adding a count of shops tied to a shipper
 * location and a shop listing that takes an activeOnly flag.
 */
package com.dorratia.ecm.kittyhawk.oms.core.dao;

import com.dorratia.base.dao.jpa.GenericDAO;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipperLocation;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;

import java.util.List;

/**
 * ShopDao interface.
 */
public interface ShopDao extends GenericDAO<Shop, Integer> {
    int countByShipperLocation(ShipperLocation loc);

    List<Shop> findShops(boolean activeOnly);
}
