/*
 * Shows the buyer's trade name on each order row. The ContactsService looked up once in the
 * constructor picks a network name type from the order's source shop, and the order's Contacts
 * returns its ID of that type.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.columns;

import com.dorratia.base.swt.widgets.uatreetable.AbstractField;
import com.dorratia.ecm.kittyhawk.crm.core.services.ContactsService;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;

/**
 * 客户交易名
 */
public class TradeNameColumn extends AbstractField {
	private ContactsService contactsService = null;

	/**
	 * The service is fetched once, when the column is built, and reused for every row.
	 */
	public TradeNameColumn() {
		this.contactsService = (ContactsService) BizServiceRegistry.get("com.dorratia.ecm.crm.ContactsService");
	}

	@Override
	public String getColumnHeaderText() {
		return "客户交易名";
	}

	/**
	 * Only order rows with contacts get a value.
	 */
	@Override
	public String getValue(Object obj) {
		String value = "";
		if (obj instanceof SalesOrder) {
			SalesOrder order = (SalesOrder) obj;
			Contacts contacts = order.getContacts();
			// Orders without contacts stay blank. The shop may be null: ContactsServiceImpl,
			// registered under this id, then falls back to the plain contact name type.
			if (contacts != null) {
				// Which trade ID is shown depends on the IM type for the order's source shop.
				value = contacts.getTradeIMID(contactsService.getNetworkNameType(order.getShopSource()));
			}
		}
		return value;
	}

	
	@Override
	public boolean isSortable() {
		return true;
	}

}
