/*
 * Sorts an HTML page into a TaobaoHtmlPageType by inspecting only the first body tag. The body's
 * id picks one of the three order pages. Failing that, a login-box match beneath the body marks a
 * login page. Null input, a missing body, a parse error and every other page all give UNKNOWN.
 */
package com.dorratia.ecm.sci.taobao.internal.core.html;

import com.dorratia.core.string.StringUtil;
import com.dorratia.zlib.ext.htmlparser.filters.NodeClassWithAttributeFilter;

import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.tags.BodyTag;
import org.htmlparser.tags.Div;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class TaobaoHtmlPageClassifier {

	/**
	 * Detect the type of Taobao page base on the html, result can be:
	 * LOGIN_PAGE, ORDER_DETAILS_PAGE, ORDER_LIST_SOLD_PAGE,
	 * ORDER_LIST_BOUGHT_PAGE or UNKNOWN.
	 */
	public static TaobaoHtmlPageType detectPageType(String html) {
		if( html == null){
			return TaobaoHtmlPageType.UNKNOWN;
		}
		Parser parser = new Parser();
		try {
			parser.setInputHTML(html);

			NodeList bodyTagList = parser
					.extractAllNodesThatMatch(new TagNameFilter("body"));
			if (bodyTagList == null || bodyTagList.size() == 0) {
				return TaobaoHtmlPageType.UNKNOWN;
			}

			// Only the first body element is considered, even if the markup holds more than one.
			BodyTag bodyTag = (BodyTag) bodyTagList.elementAt(0);
			String bodyTagId = bodyTag.getAttribute("id");

			if (!StringUtil.isEmptyOrNull(bodyTagId)) {
				// Trimming plus the case-insensitive compare lets an id like " List-Sold-Items "
				// still match.
				bodyTagId = bodyTagId.trim();
				if ("list-sold-items".equalsIgnoreCase(bodyTagId)) {
					return TaobaoHtmlPageType.ORDER_LIST_SOLD_PAGE;
				} else if ("trade-order-detail".equalsIgnoreCase(bodyTagId)) {
					return TaobaoHtmlPageType.ORDER_DETAILS_PAGE;
				} else if ("list-bought-items".equalsIgnoreCase(bodyTagId)) {
					return TaobaoHtmlPageType.ORDER_LIST_BOUGHT_PAGE;
				}
			}

			NodeList bodyTagChildren = bodyTag.getChildren();
			if (bodyTagChildren == null) {
				return TaobaoHtmlPageType.UNKNOWN;
			}

			NodeFilter loginFilter = new NodeClassWithAttributeFilter(Div.class,
					"class", "login-box");
			// Passing true makes the search recurse, so the login box is found at any depth below
			// the body, not just among its direct children.
			NodeList loginTagList = bodyTagChildren.extractAllNodesThatMatch(
					loginFilter, true);
			if (loginTagList != null && loginTagList.size() > 0) {
				return TaobaoHtmlPageType.LOGIN_PAGE;
			}
		} catch (ParserException e) {
			return TaobaoHtmlPageType.UNKNOWN;
		}

		// Reached when the body id is absent or unrecognised and no login box exists.
		return TaobaoHtmlPageType.UNKNOWN;
	}
}
