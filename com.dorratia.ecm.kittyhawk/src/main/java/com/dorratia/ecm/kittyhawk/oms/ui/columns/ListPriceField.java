/*
 * Text column showing an order line's list price as a plain decimal string through BigDecimalUtil.
 * Other rows show nothing.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.columns;

import com.dorratia.base.swt.widgets.uatreetable.AbstractField;
import com.dorratia.core.utils.BigDecimalUtil;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;

/**
 * 销售单价
 */
public class ListPriceField extends AbstractField {

	@Override
	public String getColumnHeaderText() {
		return "销售单价";
	}

	/**
	 * Only order lines have a list price. Plain toPlainString keeps the scale, so 12.50 shows as
	 * "12.50".
	 */
	@Override
	public String getValue(Object obj) {
		String value = "";
		if (obj instanceof SalesOrderLine) {
			value = BigDecimalUtil.getBigDecimal(((SalesOrderLine) obj).getListPrice()).toPlainString();
		}
		return value;
	}
}
