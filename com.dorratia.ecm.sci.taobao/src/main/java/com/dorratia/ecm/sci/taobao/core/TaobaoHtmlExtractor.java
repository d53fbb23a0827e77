/*
 * Classifies a raw page with TaobaoHtmlPageClassifier and turns it into a connector-neutral
 * HtmlParseResult. TaobaoOrderParser parses order-detail pages into a SalesOrder. Seller and buyer
 * order-list pages both go through TaobaoOrderListParser and are reported as one list page type.
 */
package com.dorratia.ecm.sci.taobao.core;

import com.dorratia.ecm.extmodels.taobao.OrderListParseResult;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.sci.connector.HtmlParseResult;
import com.dorratia.ecm.sci.connector.ISciHtmlExtractor;
import com.dorratia.ecm.sci.connector.SciHtmlPageType;
import com.dorratia.ecm.sci.taobao.internal.core.TaobaoOrderParser;
import com.dorratia.ecm.sci.taobao.internal.core.html.TaobaoHtmlPageClassifier;
import com.dorratia.ecm.sci.taobao.internal.core.html.TaobaoHtmlPageType;
import com.dorratia.ecm.sci.taobao.internal.core.html.TaobaoOrderListParser;

/**
 * 解析淘宝的页面。
 */
public class TaobaoHtmlExtractor
        implements ISciHtmlExtractor {
    /*
     * 实现本地方法。
     */
    /**
     * 解析“订单详情”页面。
     * 
     * @param html
     * @return
     */
    public SalesOrder parseOrderDetailsPage(String html) {
        return TaobaoOrderParser.parseHtmlOrder(html);
    }

    /*
     * 实现接口方法。
     */
    /**
     * 首先判断页面的类型，然后进行解析。
     * 
     * @param html
     * @return
     */
    @Override
    public HtmlParseResult parsePage(String html) {
        HtmlParseResult result = null;

        TaobaoHtmlPageType pageType = TaobaoHtmlPageClassifier.detectPageType(html);
        // A null page type would make this switch throw NullPointerException; a type with no case
        // below leaves the result null.
        switch (pageType) {
        case UNKNOWN:
            result = new HtmlParseResult(SciHtmlPageType.UNKNOWN);
            break;
        case LOGIN_PAGE:
            result = new HtmlParseResult(SciHtmlPageType.LOGIN_PAGE);
            break;
        case ORDER_DETAILS_PAGE:
            SalesOrder salesOrder = parseOrderDetailsPage(html);
            result = new HtmlParseResult(SciHtmlPageType.ORDER_DETAILS_PAGE);
            // 填充@see SalesOrder。
            result.setSalesOrder(salesOrder);
            break;
        case ORDER_LIST_SOLD_PAGE:
        // Sold and bought list pages share one parser and one result type.
        case ORDER_LIST_BOUGHT_PAGE:
            OrderListParseResult orderResult = TaobaoOrderListParser.parseOrderList(html);
            result = new HtmlParseResult(SciHtmlPageType.ORDER_LIST_PAGE);
            // The links, the last-page flag and the paging script are copied only when at least
            // one order link was found; an empty page returns a list result with none of them set.
            if ( !orderResult.isOrderCodeLinksEmpty() ) {
                result.setOrderCodeLinkList(orderResult.getOrderCodeLinks());
                result.setLastPage(orderResult.isLastPage());
                result.setMovePageScript(orderResult.getMovePageScript());
            }
            break;
        default:
            break;
        }// end switch

        return result;
    }// end method

}// end class
