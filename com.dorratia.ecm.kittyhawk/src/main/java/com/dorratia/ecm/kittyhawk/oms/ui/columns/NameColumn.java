/*
 * Supplies a tree-table column showing the customer name for a sales order, a grouped order item
 * or a contact row, and an empty string for any other row.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.columns;

import com.dorratia.base.swt.widgets.uatreetable.AbstractField;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderGroupItem;

/**
 * 客户姓名
 */
public class NameColumn extends AbstractField {

	@Override
	public String getColumnHeaderText() {
		return "客户姓名";
	}

	@Override
	public String getValue(Object obj) {
		String value = "";
		if (obj instanceof SalesOrder) {
			SalesOrder order = (SalesOrder) obj;
			if (order.getContacts() != null) {
				value = order.getContacts().getName();
			}
		} else if (obj instanceof SalesOrderGroupItem) {
			// A group item takes the name from its wrapped order, and the contacts check lets an
			// order with no contacts show an empty cell.
			SalesOrder order = ((SalesOrderGroupItem) obj).getSalesOrder();
			if (order.getContacts() != null) {
				value = order.getContacts().getName();
			}
		} else if (obj instanceof Contacts) {
			Contacts contacts = (Contacts) obj;
			// A contact row returns its own name directly instead of going through the empty
			// default.
			return contacts.getName();
		}
		return value;
	}	
}
