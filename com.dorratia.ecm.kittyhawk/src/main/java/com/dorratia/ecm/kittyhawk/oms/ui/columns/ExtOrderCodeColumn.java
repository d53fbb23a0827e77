/*
 * Supplies a sortable tree-table column that shows a sales order's external order code.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.columns;

import com.dorratia.base.swt.widgets.uatreetable.AbstractField;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;

/**
 * 商城的订单编号
 */
public class ExtOrderCodeColumn extends AbstractField {

	@Override
	public String getColumnHeaderText() {
		return "商城订单编号";
	}

	@Override
	public String getValue(Object obj) {
		String value = "";
		// Rows that are not a SalesOrder keep the empty default.
		if (obj instanceof SalesOrder) {
			value = ((SalesOrder) obj).getExtOrderCode();
		}
		return value;
	}

	
	@Override
	public boolean isSortable() {
		return true;
	}
	
}
