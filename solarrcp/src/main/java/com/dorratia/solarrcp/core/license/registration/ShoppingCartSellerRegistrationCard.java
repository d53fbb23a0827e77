/*
 * Plain data holder for an online-shop seller's registration: real name, phone, e-mail and shop
 * URL, with no validation in the getters or setters.
 */
package com.dorratia.solarrcp.core.license.registration;

/**
 * 网店卖家的注册信息: 真实姓名, 联系电话, 电子邮箱, 店铺网址.
 */
public class ShoppingCartSellerRegistrationCard {
	private String commonName;
	private String phone;
	private String email;
	private String shopUrl;

	public String getCommonName() {
		return commonName;
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getShopUrl() {
		return shopUrl;
	}

	public void setShopUrl(String shopUrl) {
		this.shopUrl = shopUrl;
	}
}
