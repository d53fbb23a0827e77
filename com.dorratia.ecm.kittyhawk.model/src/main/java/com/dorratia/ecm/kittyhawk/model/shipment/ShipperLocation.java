package com.dorratia.ecm.kittyhawk.model.shipment;

import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.model.core.AbstractPersistentObject;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 发货人的信息，为了保持地址的统一性，我们需要日志一个Address的信息出来。
 * 
 * 也可以采用 UnitedShipmentLocation 的形式出来来保持全局的统一性。
 * 
 */
@Entity
@Table(name="SHIPPERLOCATION")
public class ShipperLocation extends AbstractPersistentObject<Integer> {

	@Id
	@GeneratedValue(generator="MISC_GEN")
	@Column(name="SHIPPERLOCATION_ID")
	private Integer id;
	
	/* 发货地址 */
	@Embedded
	private ShipmentLocation locationInfo;
	
	/**
	 * @return the id
	 */
	@Override
	public Integer getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @return the locationInfo
	 */
	public ShipmentLocation getLocationInfo() {
		return locationInfo;
	}

	/**
	 * @param locationInfo the locationInfo to set
	 */
	public void setLocationInfo(ShipmentLocation locationInfo) {
		this.locationInfo = locationInfo;
	}
	
	/**
	 * 获取简短的信息，格式为：联系人: address1 address2
	 * 
	 * @return the short text, empty if there is no location info
	 */
	public String toShortString() {
		// Format is "contact: address1 address2". For example, contact "P", region "R", city "C"
		// and address2 "No.5" give "P: RC No.5". Returns "" when there is no location info.
		String text = "";
		if (this.locationInfo != null) {
			text = StringUtil.nullToEmpty(locationInfo.getContactPerson()) 
			+ ": " + StringUtil.nullToEmpty(locationInfo.getAddress1())
			+ " " + StringUtil.nullToEmpty(locationInfo.getAddress2());
		}
		return text;
	}
}
