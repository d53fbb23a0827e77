/*
 * Date-time column for the paid time of orders. Formatting comes from AbstractDateTimeField, using
 * either its default pattern or the pattern passed to the constructor.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.columns;

import com.dorratia.base.swt.widgets.uatreetable.AbstractDateTimeField;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderGroup;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderGroupItem;

/**
 * 付款时间
 */
public class PaidDateColumn extends AbstractDateTimeField {

	public PaidDateColumn() {
		super();
	}

	public PaidDateColumn(String pattern) {
		super(pattern);
	}

	@Override
	public String getColumnHeaderText() {
		return "付款时间";
	}

	/**
	 * Paid time is shown for orders and group items only. Group header rows and any other rows
	 * stay empty.
	 */
	@Override
	public String getValue(Object obj) {
		String value = "";
		SalesOrder order = null;
		if (obj instanceof SalesOrder) {
			order = (SalesOrder) obj;
			// getDatePaid is handed to format as is, so a null date is rendered however the base
			// class renders it.
			value = format(order.getDatePaid());
		} else if (obj instanceof SalesOrderGroupItem) {
			order = ((SalesOrderGroupItem) obj).getSalesOrder();
			value = format(order.getDatePaid());
		} else if (obj instanceof SalesOrderGroup) {
			// Group rows are blank because there is no single paid date to show.
			value = "";
		}
		return value;
	}
}
