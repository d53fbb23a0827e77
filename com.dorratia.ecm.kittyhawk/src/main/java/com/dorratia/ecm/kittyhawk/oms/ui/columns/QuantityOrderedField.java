/*
 * Text column showing an order line's ordered quantity with trailing zeros removed. All other rows
 * show nothing.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.columns;

import com.dorratia.base.swt.widgets.uatreetable.AbstractField;
import com.dorratia.core.utils.BigDecimalUtil;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;

/**
 * 数量
 */
public class QuantityOrderedField extends AbstractField {

	@Override
	public String getColumnHeaderText() {
		return "数量";
	}

	/**
	 * Only order lines have a quantity.
	 */
	@Override
	public String getValue(Object obj) {
		String value = "";
		if (obj instanceof SalesOrderLine) {
			// Strips trailing zeros so that 3.000 shows as "3". toPlainString then turns a
			// stripped 100.00, which is 1E+2, back into "100".
			value = BigDecimalUtil.getBigDecimal(((SalesOrderLine) obj).getQuantityOrdered()).stripTrailingZeros().toPlainString();
		}
		return value;
	}
}
