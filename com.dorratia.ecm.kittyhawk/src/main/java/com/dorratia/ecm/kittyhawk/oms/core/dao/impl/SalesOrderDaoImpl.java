/*
 * Counts and lookups of sales orders by shop, by contact, or by external order code within a shop.
 * All three build their query through the private search helper, which adds the equality filter
 * and, when onlyActive is set, excludes discarded orders.
 */
package com.dorratia.ecm.kittyhawk.oms.core.dao.impl;

import com.dorratia.base.dao.jpa.GenericDAOImpl;
import com.dorratia.base.search.Filter;
import com.dorratia.base.search.Search;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderStatus;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.oms.core.dao.SalesOrderDao;

import java.util.List;

/**
 * SalesOrderDao on the generic DAO. onlyActive leaves out discarded orders
 * (SalesOrderStatus.DISCARDED).
 */
public class SalesOrderDaoImpl extends GenericDAOImpl<SalesOrder, Long> implements SalesOrderDao {

    @Override
    public int countByShop(Shop shop, boolean onlyActive) {
        // "shopSource" is the SalesOrder property that holds the owning shop.
        return count(search("shopSource", shop, onlyActive));
    }

    @Override
    public int countByContact(Contacts contacts, boolean onlyActive) {
        return count(search("contacts", contacts, onlyActive));
    }

    /**
     * With several matches the oldest order is returned.
     */
    @Override
    public SalesOrder findByExtOrderCode(String extOrderCode, Shop shop, boolean onlyActive) {
        Search s = search("shopSource", shop, onlyActive);
        s.addFilterEqual("extOrderCode", extOrderCode);
        // Ascending by id with one result keeps the lowest id, which is the earliest saved order.
        s.addSort("id", false);
        s.setMaxResults(1);
        List<SalesOrder> result = search(s);
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * Shared by all queries, so changing the meaning of onlyActive here changes every count and
     * lookup.
     */
    private static Search search(String property, Object value, boolean onlyActive) {
        Search s = new Search();
        s.addFilterEqual(property, value);
        if (onlyActive) {
            // The explicit null test keeps orders without a status, because in SQL a not-equal
            // comparison with a null value is never true.
            s.addFilterOr(Filter.isNull("orderStatus"), Filter.notEqual("orderStatus", SalesOrderStatus.DISCARDED));
        }
        return s;
    }
}
