/*
 * Moves contact details between a Contacts record and a ShipmentLocation in both directions, and
 * renders a contact as a one-line shipping summary. Name, company, mobile and phone are copied
 * field by field. The address is copied into a separate PlainLocation through valueCopy rather
 * than being assigned.
 */
package com.dorratia.ecm.kittyhawk.model.utils;

import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.geography.PlainLocation;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;

public final class ContactsUtils {

	/**
	 * 将聚合物流地址中的联系人信息设置为联系人属性值
	 */
	public static void setContactsPerShipmentLocation(ShipmentLocation shipmentLocation,
			Contacts contacts) {
		// Only contacts is checked; a null shipmentLocation fails with a NullPointerException at
		// its first getter.
		if(contacts == null){
			throw new IllegalArgumentException("Contacts can not be null.");
		}
		contacts.setName(shipmentLocation.getContactPerson());
		contacts.setCompanyName(shipmentLocation.getCompanyName());
		contacts.setMobile(shipmentLocation.getMobile());
		contacts.setHomePhone(shipmentLocation.getPhone());
		if(shipmentLocation.getAddress() != null){
			// An address the contact already has is reused and overwritten in place; a new
			// PlainLocation is created only when it has none.
			PlainLocation plainLocation = contacts.getDeliveryAddress();
			if(plainLocation == null){
				plainLocation = new PlainLocation();
			}
			shipmentLocation.getAddress().valueCopy(plainLocation);
			contacts.setDeliveryAddress(plainLocation);
		}else{
			// A shipment location without an address clears the contact's delivery address rather
			// than keeping the old one.
			contacts.setDeliveryAddress(null);
		}
	}

	/**
	 * 以联系人对象来创建物流地址聚合对象
	 */
	public static ShipmentLocation createShipmentLocationFromContacts(Contacts contacts){
		// There is no null check here, so a null contacts fails with a NullPointerException on the
		// next line.
		ShipmentLocation shipmentLocation = new ShipmentLocation();
		shipmentLocation.setCompanyName(contacts.getCompanyName());
		shipmentLocation.setContactPerson(contacts.getName());
		shipmentLocation.setMobile(contacts.getMobile());
		shipmentLocation.setPhone(contacts.getHomePhone());
		// Without a delivery address, the new ShipmentLocation keeps whatever address its
		// constructor gives it.
		if(contacts.getDeliveryAddress() != null){
			PlainLocation address = new PlainLocation();
			contacts.getDeliveryAddress().valueCopy(address);
			shipmentLocation.setAddress(address);
		}
		return shipmentLocation;
	}

	/**
	 * 获取简化的人名电话地址的收货信息
	 */
	public static String getShipmentStringFromContacts(Contacts contacts){
		if(contacts == null){
			throw new IllegalArgumentException("Contacts can not be null.");
		}
		StringBuffer buf = new StringBuffer();
		if(contacts.getName() != null){
			buf.append(contacts.getName());
		}
		// The separators are appended even when a field is null, so fields keep their positions; a
		// contact with only a name gives that name followed by ", , , ".
		buf.append(", ");
		if(contacts.getMobile() != null){
			buf.append(contacts.getMobile());
		}
		buf.append(", ");
		if(contacts.getHomePhone() != null){
			buf.append(contacts.getHomePhone());
		}
		buf.append(", ");
		PlainLocation address = contacts.getDeliveryAddress();
		if(address != null){
			buf.append(address.toString());
		}

		return buf.toString();
	}

}
