/*
 * Shows each order line's sales name in a resizable tree table column; rows that are not order
 * lines get an empty cell.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.columns;

import com.dorratia.base.swt.widgets.uatreetable.AbstractField;
import com.dorratia.base.swt.widgets.uatreetable.ColumnLayoutData;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;

/**
 * 销售名称
 */
public class SalesNameField extends AbstractField {
	
	@Override
	public String getColumnHeaderText() {
		return "销售名称";
	}

	/**
	 * Non-line rows and a missing sales name both show as an empty string.
	 */
	@Override
	public String getValue(Object obj) {
		String value = "";
		if (obj instanceof SalesOrderLine) {
			value = ((SalesOrderLine) obj).getSalesName();
		}
		
		// nullToEmpty stops a null sales name from reaching the table.
		return StringUtil.nullToEmpty(value);
	}

	
	@Override
	public ColumnLayoutData getLayoutData() {
		// Only this column overrides the layout: it is RESIZABLE, with 300 given to
		// ColumnLayoutData as its size.
		return new ColumnLayoutData(ColumnLayoutData.RESIZABLE, 300);
	}

}
