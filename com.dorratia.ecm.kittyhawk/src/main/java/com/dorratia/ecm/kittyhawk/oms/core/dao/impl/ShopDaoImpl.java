/*
 * Shop queries on the generic DAO: counting the shops that use a shipper location and listing
 * shops, all of them or only the active ones, ordered by id.
 */
package com.dorratia.ecm.kittyhawk.oms.core.dao.impl;

import com.dorratia.base.dao.jpa.GenericDAOImpl;
import com.dorratia.base.search.Search;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipperLocation;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.oms.core.dao.ShopDao;

import java.util.List;

/**
 * ShopDao on the generic DAO; DaoManager creates it through the DAO factory.
 */
public class ShopDaoImpl extends GenericDAOImpl<Shop, Integer> implements ShopDao {

    @Override
    public int countByShipperLocation(ShipperLocation loc) {
        Search s = new Search();
        // Counts shops whose shipperAddress is this location, for example to see whether the
        // location is still in use.
        s.addFilterEqual("shipperAddress", loc);
        return count(s);
    }

    /**
     * In the order they were created; the list may be changed by the caller.
     */
    @Override
    public List<Shop> findShops(boolean activeOnly) {
        Search s = new Search();
        if (activeOnly) {
            s.addFilterEqual("isActive", true);
        }
        // Ascending id gives creation order.
        s.addSort("id", false);
        return search(s);
    }
}
