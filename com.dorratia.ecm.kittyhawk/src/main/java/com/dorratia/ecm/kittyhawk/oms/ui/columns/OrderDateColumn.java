/*
 * Supplies a date-time tree-table column showing when an order was placed, formatting the date
 * through the inherited format method for orders and group items while group rows stay blank.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.columns;

import com.dorratia.base.swt.widgets.uatreetable.AbstractDateTimeField;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderGroup;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderGroupItem;

/**
 * 下单时间
 */
public class OrderDateColumn extends AbstractDateTimeField {

	public OrderDateColumn() {
		super();
	}

	public OrderDateColumn(String pattern) {
		// Pattern-only construction turns sorting off.
		this(pattern, false);
	}

	public OrderDateColumn(String pattern, boolean sortable) {
		// The pattern goes to the superclass before the sortable flag is applied.
		super(pattern);
		this.setSortable(sortable);
	}

	@Override
	public String getColumnHeaderText() {
		return "下单时间";
	}

	@Override
	public String getValue(Object obj) {
		String value = "";
		if (obj instanceof SalesOrder) {
			value = format(((SalesOrder) obj).getDateOrdered());
		} else if (obj instanceof SalesOrderGroupItem) {
			value = format(((SalesOrderGroupItem) obj).getSalesOrder().getDateOrdered());
		} else if (obj instanceof SalesOrderGroup) {
			// Group rows are blanked explicitly, and any other type also stays at the empty
			// default.
			value = "";
		}
		return value;
	}
}
