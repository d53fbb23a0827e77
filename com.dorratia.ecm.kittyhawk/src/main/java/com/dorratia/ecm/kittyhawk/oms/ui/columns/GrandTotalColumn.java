/*
 * Text column for the amount receivable. It takes the order either directly or from a group item
 * and prints its grand total in plain decimal notation.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.columns;

import com.dorratia.base.swt.widgets.uatreetable.AbstractField;
import com.dorratia.core.utils.BigDecimalUtil;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderGroupItem;

/**
 * 应收货款
 */
public class GrandTotalColumn extends AbstractField {

	@Override
	public String getColumnHeaderText() {
		return "应收货款";
	}

	/**
	 * Order rows and group item rows both show the order's grand total. Other rows show an empty
	 * string.
	 */
	@Override
	public String getValue(Object obj) {
		String value = "";
		SalesOrder order = null;
		if (obj instanceof SalesOrder) {
			order = (SalesOrder) obj;
			value = BigDecimalUtil.getBigDecimal(order.getGrandTotal()).toPlainString();
		} else if (obj instanceof SalesOrderGroupItem) {
			// A group item must hold an order, since it is dereferenced directly.
			order = ((SalesOrderGroupItem) obj).getSalesOrder();
			value = BigDecimalUtil.getBigDecimal(order.getGrandTotal()).toPlainString();
		}
		return value;
	}
}
