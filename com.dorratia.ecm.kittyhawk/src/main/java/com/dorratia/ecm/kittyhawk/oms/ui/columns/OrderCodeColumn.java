/*
 * Sortable text column showing the order code of SalesOrder rows. compare is not overridden, so
 * sorting uses the base comparison.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.columns;

import com.dorratia.base.swt.widgets.uatreetable.AbstractField;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;

/**
 * 订单编号
 */
public class OrderCodeColumn extends AbstractField {

	@Override
	public String getColumnHeaderText() {
		return "订单编号";
	}

	@Override
	public boolean isSortable() {
		return true;
	}

	
	/**
	 * Only SalesOrder rows carry an order code. Other rows show an empty string.
	 */
	@Override
	public String getValue(Object obj) {
		if (obj instanceof SalesOrder) {
			// A null order code is returned as is, not converted to an empty string.
			return ((SalesOrder) obj).getOrderCode();
		}
		return "";
	}
}
