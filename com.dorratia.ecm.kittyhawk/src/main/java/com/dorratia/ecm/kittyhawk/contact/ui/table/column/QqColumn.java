/*
 * A contact table column headed QQ that shows the contact's QQ id, or an empty cell for a null id
 * or for a row that is not a Contacts.
 */
package com.dorratia.ecm.kittyhawk.contact.ui.table.column;

import com.dorratia.base.swt.widgets.uatreetable.AbstractField;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;

/**
 * QQ
 */
public class QqColumn extends AbstractField {

	@Override
	public String getColumnHeaderText() {
		return "QQ";
	}

	@Override
	public String getValue(Object obj) {
		String value = "";
		if (obj instanceof Contacts) {
			value = ((Contacts) obj).getQqId();
		}
		return value == null ? "" : value;
	}
}
