/*
 * Text column showing an order line's discount amount. The value is converted through
 * BigDecimalUtil and printed without exponent notation, and rows other than order lines stay
 * empty.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.columns;

import com.dorratia.base.swt.widgets.uatreetable.AbstractField;
import com.dorratia.core.utils.BigDecimalUtil;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;

/**
 * 优惠
 */
public class DiscountAmountField extends AbstractField {

	@Override
	public String getColumnHeaderText() {
		return "优惠";
	}

	/**
	 * Only order lines have a discount. It is shown with its scale kept.
	 */
	@Override
	public String getValue(Object obj) {
		String value = "";
		if (obj instanceof SalesOrderLine) {
			value = BigDecimalUtil.getBigDecimal(((SalesOrderLine) obj).getDiscountAmount()).toPlainString();
		}
		return value;
	}
}
