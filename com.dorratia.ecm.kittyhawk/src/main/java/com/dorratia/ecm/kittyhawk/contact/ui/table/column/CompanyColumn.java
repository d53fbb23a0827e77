/*
 * A contact table column headed 公司 that shows the contact's company name, or an empty cell for a
 * null name or for a row that is not a Contacts.
 */
package com.dorratia.ecm.kittyhawk.contact.ui.table.column;

import com.dorratia.base.swt.widgets.uatreetable.AbstractField;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;

/**
 * 公司
 */
public class CompanyColumn extends AbstractField {

	@Override
	public String getColumnHeaderText() {
		return "公司";
	}

	@Override
	public String getValue(Object obj) {
		String value = "";
		if (obj instanceof Contacts) {
			value = ((Contacts) obj).getCompanyName();
		}
		return value == null ? "" : value;
	}
}
