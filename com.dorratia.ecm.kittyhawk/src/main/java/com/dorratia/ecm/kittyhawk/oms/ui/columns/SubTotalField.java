/*
 * Shows an order line's subtotal in the tree table. Order and group rows get an empty cell because
 * only SalesOrderLine carries a subtotal here.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.columns;

import com.dorratia.base.swt.widgets.uatreetable.AbstractField;
import com.dorratia.core.utils.BigDecimalUtil;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;

/**
 * 合计
 */
public class SubTotalField extends AbstractField {

	@Override
	public String getColumnHeaderText() {
		return "合计";
	}

	/**
	 * Only order lines have a subtotal. It is printed with its scale kept and no exponent
	 * notation.
	 */
	@Override
	public String getValue(Object obj) {
		String value = "";
		if (obj instanceof SalesOrderLine) {
			// For example, a subtotal of 113.00 prints as 113.00, with its trailing zeros kept.
			value = BigDecimalUtil.getBigDecimal(((SalesOrderLine) obj).getSubTotal()).toPlainString();
		}
		return value;
	}
}
