/*
 * Maps a seller's shop to SHOP with a generated key, name, type, login, URL, shipper address,
 * flags and the time of the last order download. The login password lives only in the object and
 * is gone after every load, while the other fields round-trip through the row. DatabaseTest's shop
 * helper shows the order of saving: the address first, then the shop, in one transaction.
 */
package com.dorratia.ecm.kittyhawk.model.trade;

import com.dorratia.ecm.kittyhawk.model.core.AbstractPersistentObject;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipperLocation;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * A shop of the seller, online (shopType) or offline, where orders come from.
 */
@Entity
@Table(name = "SHOP")
public class Shop extends AbstractPersistentObject<Integer> {

	/**
	 * Taken from the generator named MISC_GEN, which Flag also uses.
	 */
	@Id
	@GeneratedValue(generator = "MISC_GEN")
	@Column(name = "SHOP_ID")
	private Integer id;

	@Column(name = "NAME", columnDefinition = "VARCHAR(255)")
	private String name;

	/**
	 * Stored by ordinal, so the order of ShopType constants must stay fixed.
	 */
	@Column(name = "SHOPTYPE")
	private ShopType shopType;

	/* 店铺登录名 */
	@Column(name = "LOGINID", columnDefinition = "VARCHAR(64)")
	private String loginId;

	/* 登录密码，存在安全存储中，不入库 */
	@Transient
	private String loginPwd;

	@Column(name = "URL", columnDefinition = "VARCHAR(255)")
	private String url;

	/* 发货地址；保存店铺前须单独保存 */
	@ManyToOne
	@JoinColumn(name = "SHIPPERLOCATION_ID")
	private ShipperLocation shipperAddress;

	/**
	 * New shops start as not default and active; loaded rows take the column values.
	 */
	@Column(name = "ISDEFAULT")
	private Boolean isDefault = Boolean.FALSE;

	@Column(name = "ISACTIVE")
	private Boolean isActive = Boolean.TRUE;

	/* 店铺名作为快递单上的单位名称 */
	@Column(name = "IFSHOPNAMEFORSHIPPING")
	private Boolean ifShopNameForShipping = Boolean.FALSE;

	/* 下载订单用的连接器 */
	@Column(name = "SCICONNECTORID", columnDefinition = "VARCHAR(255)")
	private String sciConnectorId;

	/**
	 * TIMESTAMP keeps both date and time, so the last download moment is stored to the time of
	 * day, unlike a DATE column.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "LASTTIMESALESORDERDOWNLOADED")
	private Date lastTimeSalesOrderDownloaded;

	@Override
	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ShopType getShopType() {
		return shopType;
	}

	public void setShopType(ShopType shopType) {
		this.shopType = shopType;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	/**
	 * Null for any shop read from the database, as DatabaseTest asserts; set it again after
	 * loading whenever it is needed.
	 */
	public String getLoginPwd() {
		return loginPwd;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ShipperLocation getShipperAddress() {
		return shipperAddress;
	}

	/**
	 * Stores the reference as given; when the shop is saved, the ManyToOne column is written from
	 * that object's id.
	 */
	public void setShipperAddress(ShipperLocation shipperAddress) {
		this.shipperAddress = shipperAddress;
	}

	public Boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	public Boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(Boolean isActive) {
		this.isActive = isActive;
	}

	public Boolean getIfShopNameForShipping() {
		return ifShopNameForShipping;
	}

	public void setIfShopNameForShipping(Boolean ifShopNameForShipping) {
		this.ifShopNameForShipping = ifShopNameForShipping;
	}

	public String getSciConnectorId() {
		return sciConnectorId;
	}

	public void setSciConnectorId(String sciConnectorId) {
		this.sciConnectorId = sciConnectorId;
	}

	public Date getLastTimeSalesOrderDownloaded() {
		return lastTimeSalesOrderDownloaded;
	}

	public void setLastTimeSalesOrderDownloaded(Date lastTimeSalesOrderDownloaded) {
		this.lastTimeSalesOrderDownloaded = lastTimeSalesOrderDownloaded;
	}
}
