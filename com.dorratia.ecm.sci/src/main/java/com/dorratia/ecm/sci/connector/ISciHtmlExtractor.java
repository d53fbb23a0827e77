package com.dorratia.ecm.sci.connector;

import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;

/**
 * SCI HTML 页面处理器。
 *
 */
public interface ISciHtmlExtractor {

	/**
	 * 淘宝处理器
	 */
	String EXTRACTOR_TAOBAO = "taobao";

	/**
	 * 从订单列表页面提取订单链接<br>
	 * 如果是订单详情页面或登录页面则返回页面类型
	 * 
	 * @param page
	 */
	HtmlParseResult parsePage(String page);
	
	/**
	 * 解析订单详情页面。
	 * 
	 * @param page
	 * @return
	 */
	SalesOrder parseOrderDetailsPage(String page);

}
