package com.dorratia.ecm.kittyhawk.oms.core.services.salesorder2;

import com.dorratia.ecm.kittyhawk.crm.core.services.ContactsService;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderType;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;

/**
 * 订单层级处理相关工具类
 *
 */
public final class SalesOrderHierarchy {
    /**
     * Tells wether is master order.
     *
     * @param so sales order
     * @return true if this sales order is master order.
     */
    public static boolean isMasterOrder(SalesOrder so) {
        // A merged master counts as master even if it has a parent; any other order counts as top
        // level only when it has no parent.
        if (so.getOrderType() == SalesOrderType.MERGED_MASTER_ORDER) {
            return true;
        }
        if (so.getParentOrder() != null) {
            return false;
        }
        return true;
    }

    /**
     * Returns the root order of current sales order e.g The master order or top level order.
     * If {@link #isMasterOrder(SalesOrder)} returns true then the method will return itself.
     *
     * @param order sales order
     * @return a sales order.
     */
    public static SalesOrder getRootOrder(SalesOrder order) {
        if (isMasterOrder(order)) {
            return order;
        }
        // Climbs one level only: the direct parent is returned, even if that parent has a parent
        // of its own.
        return order.getParentOrder();
    }

    public static SalesOrder getLineRootOrder(SalesOrderLine line) {
        return getRootOrder(line.getSalesOrder());
    }

    /**
     * 获取订单顾客在平台上交易ID
     *
     * @param so a sales order
     * @return string or null
     */
    public static String getContactsImId(SalesOrder so) {
        String imId = null;
        // The service is looked up by name on every call.
        ContactsService contactService = (ContactsService) BizServiceRegistry.get("com.dorratia.ecm.crm.ContactsService");
        Contacts contacts = so.getContacts();
        // Returns null when the order has no contacts.
        if (contacts != null) {
            // The id is picked for the trade platform that matches the order's shop source.
            imId = contacts.getTradeIMID(contactService.getNetworkNameType(so.getShopSource()));
        }
        return imId;
    }
}
