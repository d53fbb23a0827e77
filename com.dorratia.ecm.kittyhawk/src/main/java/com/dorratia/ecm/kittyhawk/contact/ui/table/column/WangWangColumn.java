/*
 * A contact table column headed 旺旺 that shows the contact's WangWang id, or an empty cell for a
 * null id or for a row that is not a Contacts.
 */
package com.dorratia.ecm.kittyhawk.contact.ui.table.column;

import com.dorratia.base.swt.widgets.uatreetable.AbstractField;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;

/**
 * 旺旺
 */
public class WangWangColumn extends AbstractField {

	@Override
	public String getColumnHeaderText() {
		return "旺旺";
	}

	@Override
	public String getValue(Object obj) {
		String value = "";
		if (obj instanceof Contacts) {
			value = ((Contacts) obj).getWangWangId();
		}
		return value == null ? "" : value;
	}
}
