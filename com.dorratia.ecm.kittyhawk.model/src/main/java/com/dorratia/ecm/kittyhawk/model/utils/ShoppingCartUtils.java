/*
 * Builds the addresses of an online shop's order list, login and order details pages for a
 * ShopType. Only TAOBAO has addresses; every other type gets null. The three base addresses are
 * computed once, when the class loads, through taobaoUrl. Changing the system property after that
 * point has no effect on them.
 */
package com.dorratia.ecm.kittyhawk.model.utils;

import com.dorratia.ecm.kittyhawk.model.trade.ShopType;

public final class ShoppingCartUtils {

	public static final String TAOBAO_ORDER_LIST_URL = taobaoUrl("http://trade.taobao.com", "/trade/itemlist/list_export_order.htm");

	public static final String TAOBAO_LOGIN_URL = taobaoUrl("https://login.taobao.com", "/member/login.jhtml");

	/**
	 * 线上订单详情页地址，ID参数为"biz_order_id="
	 */
	private static final String TAOBAO_ORDER_DETAILS_PAGE_URL = taobaoUrl("http://trade.taobao.com", "/trade/detail/trade_item_detail.htm");

	/**
	 * A null order code gives null, and a null shopType throws a NullPointerException in the
	 * switch. The code is appended to the query string without encoding.
	 */
	public static String getOrderDetailsOnlineUrl(ShopType shopType, String extOrderCode) {
		if(extOrderCode == null){
			return null;
		}
		String url = null;
		switch (shopType) {
			case TAOBAO:
				url = new StringBuilder(TAOBAO_ORDER_DETAILS_PAGE_URL).append("?biz_order_id=").append(extOrderCode).toString();
				break;
			default:
				break;
		}
		return url;
	}

	/**
	 * The Taobao site, or the one server that the system property ecm.taobao.url names (as the
	 * Taobao connector reads it).
	 */
	private static String taobaoUrl(String site, String path) {
		// When the property is unset or empty, the given site is used. Otherwise all trailing
		// slashes of the property value are stripped before the path, which always begins with a
		// slash, is appended.
		String base = System.getProperty("ecm.taobao.url", "");
		return (base.isEmpty() ? site : base.replaceAll("/+$", "")) + path;
	}

	public static String getLoginUrl(ShopType shopType) {
		String url = null;
		switch (shopType) {
			case TAOBAO:
				url = TAOBAO_LOGIN_URL;
				break;
			default:
				break;
		}
		return url;
	}

	/**
	 * 获取订单列表页地址
	 */
	public static String getOrderListUrl(ShopType shopType){
		String url = null;
		switch (shopType) {
			case TAOBAO:
				url = TAOBAO_ORDER_LIST_URL;
				break;
			default:
				break;
		}
		return url;
	}

}
