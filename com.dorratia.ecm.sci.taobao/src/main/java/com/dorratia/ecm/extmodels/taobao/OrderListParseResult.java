/*
 * Holds what one seller or buyer order-list page yields: a map from order code to the link for
 * that order's details, whether the page is the last one, and the script that shows the next page.
 * The link map is created on the first addOrderCodeLink call, so callers should test
 * isOrderCodeLinksEmpty rather than use the getter, which returns null until a link has been
 * added.
 */
package com.dorratia.ecm.extmodels.taobao;

import java.util.HashMap;
import java.util.Map;

/**
 * "我是卖家"页面、"我是买家"页面的订单列表页面的解析结果。
 */
public class OrderListParseResult {
    /**
     * 订单编码与需要查询的URL地址链接。
     */
    private Map<String, String> orderCodeLinks;
    /**
     * 是否为最后一页。
     */
    private boolean lastPage;
    /**
     * 显示下一页的JS脚本。
     */
    private String movePageScript;

    public OrderListParseResult() {
        super();
    }

    public void addOrderCodeLink(String orderCode, String linkAddr) {
        if ( this.orderCodeLinks == null ) {
            this.orderCodeLinks = new HashMap<>();
        }

        // A repeated order code replaces the earlier link, so each code keeps only its last link.
        this.orderCodeLinks.put(orderCode, linkAddr);
    }

    public boolean isOrderCodeLinksEmpty() {
        if ( this.orderCodeLinks == null ) {
            return Boolean.TRUE;
        } else {
            return this.orderCodeLinks.isEmpty();
        }
    }

    /**
     * @return orderCodeLinks
     */
    public Map<String, String> getOrderCodeLinks() {
        return orderCodeLinks;
    }

    /**
     * @return lastPage
     */
    public boolean isLastPage() {
        return lastPage;
    }

    /**
     * @param lastPage 要设置的 lastPage
     */
    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    /**
     * 通过JS显示下一页的功能，JS代码片段。
     * @return
     */
    public String getMovePageScript() {
        return movePageScript;
    }

    /**
     * 通过JS显示下一页的功能，JS代码片段。
     * @param script
     */
    public void setMovePageScript(String script) {
        this.movePageScript = script;
    }

}// end class
