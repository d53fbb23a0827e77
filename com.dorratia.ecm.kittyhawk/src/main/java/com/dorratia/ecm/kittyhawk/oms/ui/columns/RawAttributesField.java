/*
 * Text column showing an order line's raw attribute string, turned from null into empty by
 * nullToEmpty, in a resizable column with an initial width of 150.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.columns;

import com.dorratia.base.swt.widgets.uatreetable.AbstractField;
import com.dorratia.base.swt.widgets.uatreetable.ColumnLayoutData;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;

/**
 * 规格
 */
public class RawAttributesField extends AbstractField {

	@Override
	public String getColumnHeaderText() {
		return "规格";
	}

	/**
	 * Non-line rows and missing raw attributes both show as an empty string.
	 */
	@Override
	public String getValue(Object obj) {
		String value = "";
		if (obj instanceof SalesOrderLine) {
			value = ((SalesOrderLine) obj).getRawAttributes();
		}
		
		return StringUtil.nullToEmpty(value);
	}

	
	@Override
	public ColumnLayoutData getLayoutData() {
		return new ColumnLayoutData(ColumnLayoutData.RESIZABLE, 150);
	}
}
