/*
 * Reads one page of an order list. The first pass pairs each detail-link anchor's bizOrderId query
 * value with its unescaped URL. The second pass reads the page-nav list to decide whether a later
 * page exists and, if so, stores a changePage script that moves to it. Both passes run on the same
 * Parser, so it is reset between them.
 */
package com.dorratia.ecm.sci.taobao.internal.core.html;

import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.extmodels.taobao.OrderListParseResult;
import com.dorratia.zlib.ext.htmlparser.filters.NodeClassWithAttributeFilter;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.tags.Bullet;
import org.htmlparser.tags.BulletList;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.htmlparser.util.ParserUtils;

public final class TaobaoOrderListParser {
	public static OrderListParseResult parseOrderList(String html) {
		
		OrderListParseResult result = new OrderListParseResult();
		Parser parser = new Parser();
		try {
			parser.setInputHTML(html);
			
	
			/**
			 * Get all order detail urls in the page
			 */
			NodeFilter orderCodeFilter = new NodeClassWithAttributeFilter(
					LinkTag.class, "class", "detail-link");
			NodeList orderCodeTagList = parser
					.extractAllNodesThatMatch(orderCodeFilter);
			
			for (int i = 0; i < orderCodeTagList.size(); i++) {
				LinkTag orderDetailLinkTag = (LinkTag) orderCodeTagList.elementAt(i);
				// Unescaping first turns &amp; back into & so the query splits into its
				// parameters.
				String orderDetailLink = StringEscapeUtils.unescapeHtml(orderDetailLinkTag.getLink());
				// Links whose query has no bizOrderId come back as null and are dropped.
				String orderCode = extractBizOrderId(orderDetailLink);
				if( orderCode != null ){
					result.addOrderCodeLink(orderCode, orderDetailLink);
				}
			}
	
			// With no orders found, paging is not examined and lastPage is left untouched.
			if( result.isOrderCodeLinksEmpty() ){
				return result;
			}
	
			// The first extraction consumed the input, so rewinding is needed for the paging
			// search to see the document again.
			parser.reset();
			NodeFilter pageFilter = new NodeClassWithAttributeFilter(
					BulletList.class, "class", "page-nav inline-block");
			NodeList pageBullets = parser.extractAllNodesThatMatch(pageFilter);
	
			// No pagination list means the orders all fit on one page.
			if (pageBullets.size() <= 0) {
				result.setLastPage(true);
				return result;
			}
	
			// find next page index
			Node pageBullet = pageBullets.elementAt(0);
			Node[] pageBulletList = ParserUtils.findTypeInNode(pageBullet, Bullet.class);
			// -1 means "not found", which is also what parsePageNumber returns when a bullet holds
			// no numeric link.
			int currentPage = -1;
			int nextPage = -1;
			for (int i = 0; i < pageBulletList.length; i++) {
				Bullet b = (Bullet) pageBulletList[i];
				String classAttrValue = StringUtil.nullToEmpty(b.getAttribute("class"))
						.trim();
	
				if (StringUtil.equalsIgnoreCase("curr-page", classAttrValue)) {
					currentPage = parsePageNumber(b);
				} else if (StringUtil.equalsIgnoreCase("next-page", classAttrValue)) {
					nextPage = parsePageNumber(b);
				}
			}
	
			// For example, curr-page linking changePage('3') and next-page linking changePage('4')
			// give 4 > 3, so the stored script is changePage('4'). A missing or numberless
			// next-page bullet leaves -1 and marks the last page.
			if (nextPage > 0 && nextPage > currentPage) {
				result.setLastPage(false);
				String movePageScript = new StringBuilder("changePage('")
						.append(nextPage).append("')").toString();
				result.setMovePageScript(movePageScript);
				return result;
			}
			result.setLastPage(true);
		}catch(ParserException e){
		}

		// On a ParserException, the result is returned with whatever was set before the failure.
		return result;
	}
	
	private static String extractBizOrderId(String orderDetailLink){
		String bizOrderId = null;
		if( orderDetailLink == null ){
			return null;
		}
		
		try{
			URL url = new URL(orderDetailLink);
			String queryString = url.getQuery();
			
			if( queryString == null ){
				return null;
			}

			// For example, "a=1&bizOrderId=123" splits into a=1 and bizOrderId=123, and the key
			// matches case-insensitively to give "123". A value that itself contains '=' keeps
			// only the text before that sign.
			String[] queryItems = queryString.split("&");
			for(String queryItem : queryItems){
				String[] keyValue = queryItem.split("=");
				// skip parameters without a value
				if( keyValue.length < 2 ){
					continue;
				}
				String key = URLDecoder.decode(keyValue[0],"UTF-8");
				String value = URLDecoder.decode(keyValue[1],"UTF-8");
				
				if( "bizOrderId".equalsIgnoreCase(key) ){
					return value;
				}
			}
		}catch(UnsupportedEncodingException e){
			//ignore
		}catch(MalformedURLException e){
			//ignore
		}
		
		// Still null when no key matched or the URL could not be parsed.
		return bizOrderId;
		
	}

	private static int parsePageNumber(Bullet bullet) {
		int pageNumber = -1;
		
		// With false, only links that are direct children of the bullet are examined.
		NodeList pageNumberTags = bullet.searchFor(LinkTag.class, false);
		for (int i = 0; i < pageNumberTags.size(); i++) {
			LinkTag pageNumberTag = (LinkTag) pageNumberTags.elementAt(i);
			String onClick = pageNumberTag.getAttribute("onclick");
			if (onClick != null) {
				// Every non-digit character is stripped, so "changePage('4')" becomes "4". The
				// first link yielding an integer wins.
				onClick = ParserUtils.trimButDigits(onClick, "");
				if( StringUtil.isInteger(onClick) ){
					pageNumber = Integer.valueOf(onClick);
					break;
				}
			}
		}
		
		return pageNumber;
	}
}
