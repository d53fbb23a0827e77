/*
 * Serves the buyers behind shop orders as a CRUD service over ContactsDao. getNetworkNameType maps
 * a shop's type to the network name type that identifies its buyers, and findContacts chains that
 * with a DAO lookup by the buyer's ID of that type. The service ID is the one TradeNameColumn
 * looks up in the registry.
 */
package com.dorratia.ecm.kittyhawk.shop.order.services.impl;

import com.dorratia.ecm.kittyhawk.AbstractCrudService;
import com.dorratia.ecm.kittyhawk.contact.core.dao.ContactsDao;
import com.dorratia.ecm.kittyhawk.crm.core.services.ContactsService;
import com.dorratia.ecm.kittyhawk.dao.manager.DaoManager;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.crm.NetworkNameType;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;

/**
 * Service for the buyers (contacts) of the shops' orders.
 */
public class ContactsServiceImpl extends AbstractCrudService<Contacts, Long, ContactsDao> implements ContactsService {

	public String getServiceId() {
		return "com.dorratia.ecm.crm.ContactsService";
	}

	@Override
	protected ContactsDao getDao() {
		return (ContactsDao) DaoManager.getDao(ContactsDao.class);
	}

	/**
	 * Taobao buyers are known by WangWang, Paipai by QQ, EachNet by its own id, Youa by Baidu Hi;
	 * offline and self-hosted shops by the contact name.
	 */
	@Override
	public NetworkNameType getNetworkNameType(Shop shop) {
		// NAME is the fallback for a null shop, for a shop without a type, and for every type that
		// is not listed in the switch.
		int id = NetworkNameType.NAME;
		if (shop != null && shop.getShopType() != null) {
			switch (shop.getShopType()) {
			case TAOBAO:
				id = NetworkNameType.WANGWANG_ID;
				break;
			case PAIPAI:
				id = NetworkNameType.QQ_ID;
				break;
			case EACHNET:
				id = NetworkNameType.EACHNET_ID;
				break;
			case YOUA:
				id = NetworkNameType.BAIDUHI_ID;
				break;
			default:
				break;
			}
		}
		// The returned instance is built here, carrying only the id and the system flag; it is not
		// loaded through the DAO.
		NetworkNameType type = new NetworkNameType();
		type.setId(id);
		type.setIsSystem(Boolean.TRUE);
		return type;
	}

	@Override
	public Contacts findByTradeIMID(NetworkNameType type, String imId) {
		return getDao().findByNetworkName(type, imId);
	}

	@Override
	public Contacts findContacts(Shop shop, String tradeName) {
		return findByTradeIMID(getNetworkNameType(shop), tradeName);
	}
}
