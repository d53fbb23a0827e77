/*
 * Selects which status wording TaobaoOrderStatus.fromDescription compares against.
 */
package com.dorratia.ecm.extmodels.taobao;

/**
 * 淘宝订单状态的来源。
 */
public enum TaobaoOrderStatusSource {
    /**
     * csv文件。
     */
    CSV,
    /**
     * HTML订单详情页面。
     */
    HTML_ORDER_DETAILS,
    ;

}
