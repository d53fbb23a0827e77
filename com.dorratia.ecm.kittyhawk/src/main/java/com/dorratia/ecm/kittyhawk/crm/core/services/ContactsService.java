/*
 * Service contract for buyer contacts on top of the generic business service. It finds which
 * network identifies buyers of a shop and looks contacts up either by an id on a network type or
 * by a trade name within a shop.
 */
package com.dorratia.ecm.kittyhawk.crm.core.services;

import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.crm.NetworkNameType;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.solarrcp.core.service.IBizService;

/**
 * Buyer contacts. Registered as "com.dorratia.ecm.crm.ContactsService".
 */
public interface ContactsService extends IBizService<Contacts> {

	/**
	 * The network on which buyers of this shop are known (WangWang for Taobao, QQ for Paipai, ...).
	 */
	public NetworkNameType getNetworkNameType(Shop shop);

	public Contacts findByTradeIMID(NetworkNameType type, String imId);

	/**
	 * The contact known under tradeName on the shop's network, or null.
	 */
	public Contacts findContacts(Shop shop, String tradeName);
}
