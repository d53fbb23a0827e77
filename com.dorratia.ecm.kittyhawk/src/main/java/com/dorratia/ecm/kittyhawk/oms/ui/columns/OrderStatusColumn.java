/*
 * Supplies the order-status column of a tree table, with a fixed header and sorting turned on; its
 * text for order and group-item rows comes from SalesOrderStatus.getOrderStatusText.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.columns;

import com.dorratia.base.swt.widgets.uatreetable.AbstractField;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderGroup;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderGroupItem;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderStatus;

/**
 * 订单状态
 */
public class OrderStatusColumn extends AbstractField {

	@Override
	public String getColumnHeaderText() {
		return "订单状态";
	}

	
	/**
	 * Order rows show the status text. Group rows are blank, and unknown rows fall back to the
	 * base value.
	 */
	@Override
	public String getValue(Object obj) {
		if (obj instanceof SalesOrder) {
			SalesOrder order = (SalesOrder) obj;
			return SalesOrderStatus.getOrderStatusText(order.getOrderStatus());
		} else if (obj instanceof SalesOrderGroupItem) {
			// A group item row shows the status of the order it wraps, so it reads the same text
			// as that order's own row.
			SalesOrderGroupItem groupItem = (SalesOrderGroupItem) obj;
			SalesOrder order = groupItem.getSalesOrder();
			return SalesOrderStatus.getOrderStatusText(order.getOrderStatus());
		} else if (obj instanceof SalesOrderGroup) {
			return "";
		}
		return super.getValue(obj);
	}
	
	@Override
	public boolean isSortable() {
		return true;
	}
	
}
