package com.dorratia.ecm.sci.connector;

/**
 * 网上商店页面类型
 * 
 */
public enum SciHtmlPageType {
	/**
	 * 未知页面
	 */
	UNKNOWN,
	/**
	 * 登录页面
	 */
	LOGIN_PAGE,
	/**
	 * 订单详情页面
	 */
	ORDER_DETAILS_PAGE,
	/**
	 * 订单列表页面
	 */
	ORDER_LIST_PAGE;
}
