/*
 * Holds what a parser extracted from one HTML page. The page type is fixed at construction, and
 * depending on it the result carries a sales order from a details page or a map of order code to
 * link from a list page. It also carries a last-page flag and a page-moving script string.
 */
package com.dorratia.ecm.sci.connector;

import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * HTML 页面 解析 结果
 * 
 */
public class HtmlParseResult {

	/**
	 * 解析得到的HTML页面的类型
	 */
	private SciHtmlPageType htmlPageType;

	/**
	 * 从订单详情页面解析得到的订单
	 */
	private SalesOrder salesOrder;

	/**
	 * 从订单列表页面解析得到的编码-链接
	 */
	private Map<String,String> orderCodeLinkList;

	/**
	 * 是否为最后一页
	 */
	private boolean lastPage;
	
	private String movePageScript;

	public HtmlParseResult(SciHtmlPageType htmlPageType) {
		super();
		this.htmlPageType = htmlPageType;
	}

	public SciHtmlPageType getHtmlPageType() {
		return htmlPageType;
	}

	public void setHtmlPageType(SciHtmlPageType htmlPageType) {
		this.htmlPageType = htmlPageType;
	}

	public SalesOrder getSalesOrder() {
		return salesOrder;
	}

	public void setSalesOrder(SalesOrder salesOrder) {
		this.salesOrder = salesOrder;
	}

	public Map<String, String> getOrderCodeLinkList() {
		return orderCodeLinkList;
	}

	public void setOrderCodeLinkList(Map<String, String> orderCodeLinkList) {
		this.orderCodeLinkList = orderCodeLinkList;
	}
	
	/**
	 * Creates the map on first add, so getOrderCodeLinkList stays null until a link is added; a
	 * repeated code replaces the earlier link.
	 */
	public void addOrderCodeLink(String code,String link){
		if(orderCodeLinkList==null){
			orderCodeLinkList = new HashMap<String,String>();
		}
		orderCodeLinkList.put(code, link);
	}

	public boolean isLastPage() {
		return lastPage;
	}

	public void setLastPage(boolean lastPage) {
		this.lastPage = lastPage;
	}

	public String getMovePageScript() {
		return movePageScript;
	}

	public void setMovePageScript(String movePageScript) {
		this.movePageScript = movePageScript;
	}

}
