package com.dorratia.ecm.kittyhawk.model.shipment;

import com.dorratia.ecm.kittyhawk.model.geography.PlainLocation;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;

/**
 * a location info for shipment
 */
@Embeddable
@Access(AccessType.FIELD)
public class ShipmentLocation {
	/* 联系人 */
	@Column(name = "CONTACTPERSON", columnDefinition = "VARCHAR(64)")
	private String contactPerson;

	/* 详细地址 */
	@Embedded
	private PlainLocation address;

	/* 电话 */
	@Column(name = "PHONE", columnDefinition = "VARCHAR(64)")
	private String phone;

	/* 手机 */
	@Column(name = "MOBILE", columnDefinition = "VARCHAR(64)")
	private String mobile;

	/* 公司名称 */
	@Column(name = "COMPANYNAME", columnDefinition = "VARCHAR(255)")
	private String companyName;

	/**
	 * @return the contactPerson
	 */
	public String getContactPerson() {
		return contactPerson;
	}

	/**
	 * @param contactPerson the contactPerson to set
	 */
	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	/**
	 * @return the address
	 */
	public PlainLocation getAddress() {
		return address;
	}

	/**
	 * @param address the address to set
	 */
	public void setAddress(PlainLocation address) {
		this.address = address;
	}

	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @param phone
	 *            the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * @param mobile
	 *            the mobile to set
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * @return the companyName
	 */
	public String getCompanyName() {
		return companyName;
	}

	/**
	 * @param companyName
	 *            the companyName to set
	 */
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	/**
	 * These delegating getters return "" only when there is no address at all. If the address
	 * exists but the field is null, they still return null.
	 */
	public String getCountryName() {
		return address == null ? "" : address.getCountryName();
	}

	public String getRegionName() {
		return address == null ? "" : address.getRegionName();
	}

	public String getCityName() {
		return address == null ? "" : address.getCityName();
	}

	public String getDistrictName() {
		return address == null ? "" : address.getDistrictName();
	}
	
	public String getAddress2() {
		return address == null ? "" : address.getAddress2();
	}
	
	public String getZipCode() {
		return address == null ? "" : address.getZipCode();
	}
	
	/**
	 * Never null: either "" when there is no address, or PlainLocation's concatenation, which is
	 * itself never null.
	 */
	public String getAddress1() {
		return address == null ? "" : address.getAddress1();
	}
	/**
	 * do a value copy to a target
	 * 
	 * @param dest
	 */
	public void valueCopy(ShipmentLocation dest) {
		if (dest == null) return;
		
		dest.setContactPerson(this.getContactPerson());
		dest.setPhone(this.getPhone());
		dest.setMobile(this.getMobile());
		dest.setCompanyName(this.getCompanyName());
		
		// The target keeps or gets its own PlainLocation instance instead of sharing this one.
		// That way, later edits to either object's address do not show up in the other.
		PlainLocation destAddress = dest.getAddress();
		if(this.address != null) {
			if (destAddress == null) {
				destAddress = new PlainLocation();
				dest.setAddress(destAddress);
			}
			this.address.valueCopy(destAddress);
		} else {
			// When this has no address, the target's address is cleared rather than left stale.
			dest.setAddress(null);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The three ", " separators are always written, even for null fields. For example, only a
		// mobile "M" gives ", M, , ". Company name is not included.
		StringBuffer buf = new StringBuffer();
		if (this.contactPerson != null)	buf.append(this.contactPerson);
		buf.append(", ");
		if (mobile != null) buf.append(this.mobile);
		buf.append(", ");
		if (phone != null) buf.append(this.phone);
		buf.append(", ");
		if (this.address != null) buf.append(this.address.toString());
		return buf.toString();
	}
}
