/*
 * Page kinds the classifier reports; UNKNOWN covers all others.
 */
package com.dorratia.ecm.sci.taobao.internal.core.html;

public enum TaobaoHtmlPageType {
	UNKNOWN,
	LOGIN_PAGE, 
	ORDER_DETAILS_PAGE, 
	ORDER_LIST_SOLD_PAGE, 
	ORDER_LIST_BOUGHT_PAGE;
}
