/*
 * Shows the total receivables column of the order tree table. Order rows and group item rows both
 * lead to their SalesOrder, whose receivables are printed as a plain decimal string.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.columns;

import com.dorratia.base.swt.widgets.uatreetable.AbstractField;
import com.dorratia.core.utils.BigDecimalUtil;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderGroupItem;

/**
 * 合计应收
 */
public class ReceivablesColumn extends AbstractField {

	@Override
	public String getColumnHeaderText() {
		return "合计应收";
	}

	/**
	 * Order rows and group item rows both show the order's receivables. Other rows show an empty
	 * string.
	 */
	@Override
	public String getValue(Object obj) {
		String value = "";
		SalesOrder order = null;
		if (obj instanceof SalesOrder) {
			order = (SalesOrder) obj;
			// toPlainString keeps the amount out of exponent notation.
			value = BigDecimalUtil.getBigDecimal(order.getReceivables()).toPlainString();
		} else if (obj instanceof SalesOrderGroupItem) {
			// Group items read the parent order, so each item row repeats the order's whole total
			// rather than a share of it.
			order = ((SalesOrderGroupItem) obj).getSalesOrder();
			value = BigDecimalUtil.getBigDecimal(order.getReceivables()).toPlainString();
		}
		return value;
	}
}
