/*
 * Maps the order-status wording found in exported CSV files and on order-detail pages onto one set
 * of constants. Each constant keeps two texts, and fromDescription picks which of them to compare
 * according to the given TaobaoOrderStatusSource. Only NOT_PAID has different wording for the two
 * sources.
 */
package com.dorratia.ecm.extmodels.taobao;

import com.dorratia.core.string.StringUtil;

import java.util.EnumSet;
import java.util.Iterator;

/**
 * 淘宝的订单状态。
 * <p>
 * 虽然《交易详情》与《已买到的宝贝》显示的状态信息文字不同，
 * 但从代码实现和实际情况考虑，两者可以对应起来，这里统一标注当前状态信息。
 */
public enum TaobaoOrderStatus {
    /**
     * 已经拍下，未付款。
     */
    NOT_PAID(
            "等待买家付款",
            "宝贝已买下，等待付款。"),
    /**
     * 已付款未发货。
     */
    PAID(
            "买家已付款，等待卖家发货",
            "买家已付款，等待卖家发货"),
    /**
     * 货到付款且买家确认。
     */
    COD_BUYER_CONFIRMED(
            "买家已确认，等待卖家发货",
            "买家已确认，等待卖家发货"),
    /**
     * 卖家已经发货。
     */
    SEND(
            "卖家已发货，等待买家确认",
            "卖家已发货，等待买家确认"),
    /**
     * 交易成功。
     */
    SUCCESS(
            "交易成功",
            "交易成功"),
    /**
     * 关闭交易。
     */
    DROP(
            "交易关闭",
            "交易关闭"),
    /**
     * 正在退款的订单。
     */
    REFUNDING(
            "退款中的订单",
            "退款中的订单"),
    /**
     * The lone semicolon ends the constant list before the fields.
     */
    ;

    /**
     * 订单状态描述字符串（从.csv文件读取的直接数据）。
     */
    private String csvDesc;
    /**
     * 用于与HTML页面解析出来的文本内容直接一一比较。
     */
    private String htmlOrderDetailsDesc;

    private TaobaoOrderStatus(String csvDesc, String htmlOrderDetailsDesc) {
        this.csvDesc = csvDesc;
        this.htmlOrderDetailsDesc = htmlOrderDetailsDesc;
    }

    public String getCsvDesc() {
        return this.csvDesc;
    }

    /**
     * Returns the same field as getCsvDesc; fromDescription uses this one.
     */
    public String getCsvText() {
        return this.csvDesc;
    }

    public String getHtmlOrderDetailsDesc() {
        return htmlOrderDetailsDesc;
    }

    /**
     * 根据文本描述找到对应的订单状态。
     *
     * @param text 文本描述。
     * @param source 数据来源标记。
     * @return 若无法识别，则返回null。
     */
    public static TaobaoOrderStatus fromDescription(String text, TaobaoOrderStatusSource source) {
        TaobaoOrderStatus result = null;

        TaobaoOrderStatus status;
        // Every constant is checked and a later match overwrites an earlier one, so if two
        // constants shared a text, the one declared last would win; with no match the result stays
        // null.
        Iterator<TaobaoOrderStatus> iter = EnumSet.allOf(TaobaoOrderStatus.class).iterator();
        while ( iter.hasNext() ) {
            status = iter.next();

            // A null source makes this switch throw NullPointerException.
            switch ( source ) {
                case CSV:
                    if (StringUtil.equalsIgnoreCase(status.getCsvText(), text)) {
                        result = status;
                    }
                    break;
                case HTML_ORDER_DETAILS:
                    if (StringUtil.equalsIgnoreCase(status.getHtmlOrderDetailsDesc(), text)) {
                        result = status;
                    }
                    break;
            } // end switch

        } // end while

        return result;
    }
}
