/*
 * Data-access contract for sales orders keyed by Long, adding counts per shop or per contact and a
 * lookup by external order code within one shop, each taking an onlyActive flag.
 */
package com.dorratia.ecm.kittyhawk.oms.core.dao;

import com.dorratia.base.dao.jpa.GenericDAO;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;

/**
 * SalesOrderDao interface.
 */
public interface SalesOrderDao extends GenericDAO<SalesOrder, Long> {

    int countByShop(Shop shop, boolean onlyActive);

    int countByContact(Contacts contacts, boolean onlyActive);

    SalesOrder findByExtOrderCode(String extOrderCode, Shop shop, boolean onlyActive);
}
