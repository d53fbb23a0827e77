package com.dorratia.ecm.kittyhawk.contact.core.dao;

import com.dorratia.base.dao.jpa.GenericDAO;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.crm.NetworkNameType;

/**
 * Persistence for buyer contacts.
 */
public interface ContactsDao extends GenericDAO<Contacts, Long> {

	/**
	 * The first contact whose id on the given network equals name, or null.
	 */
	Contacts findByNetworkName(NetworkNameType type, String name);
}
