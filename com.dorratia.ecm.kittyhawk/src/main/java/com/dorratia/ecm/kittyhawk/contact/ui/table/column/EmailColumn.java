/*
 * A contact table column headed 电子邮件 that shows the contact's email address, or an empty cell for
 * a null address or for a row that is not a Contacts.
 */
package com.dorratia.ecm.kittyhawk.contact.ui.table.column;

import com.dorratia.base.swt.widgets.uatreetable.AbstractField;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;

/**
 * 电子邮件
 */
public class EmailColumn extends AbstractField {

	@Override
	public String getColumnHeaderText() {
		return "电子邮件";
	}

	@Override
	public String getValue(Object obj) {
		String value = "";
		if (obj instanceof Contacts) {
			value = ((Contacts) obj).getEmail();
		}
		return value == null ? "" : value;
	}
}
