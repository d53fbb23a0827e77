/*
 * A contact table column headed 性别 that shows the description of the contact's gender, or an empty
 * cell when the row is not a Contacts or has no gender.
 */
package com.dorratia.ecm.kittyhawk.contact.ui.table.column;

import com.dorratia.base.swt.widgets.uatreetable.AbstractField;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;

/**
 * 性别
 */
public class GenderColumn extends AbstractField {

	@Override
	public String getColumnHeaderText() {
		return "性别";
	}

	@Override
	public String getValue(Object obj) {
		String value = "";
		if (obj instanceof Contacts) {
			Contacts contacts = (Contacts) obj;
			// Checked before getDesc() so a contact without a gender gives "" instead of throwing.
			if (contacts.getGender() != null) {
				value = contacts.getGender().getDesc();
			}
		}
		return value == null ? "" : value;
	}
}
