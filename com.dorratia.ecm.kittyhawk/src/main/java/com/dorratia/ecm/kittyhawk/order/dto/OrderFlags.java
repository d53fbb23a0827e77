/*
 * Boolean switches that control what is printed on an express waybill, each starting as false.
 * Several getters have names that differ from the fields they return, so match getters to setters
 * by field, not by name.
 */
package com.dorratia.ecm.kittyhawk.order.dto;

/**
 * 对订单的一个通用标记功能支持
 *
 */
public class OrderFlags {
    /**
     * The fields are boxed Booleans. The setters accept null, and a stored null makes the getter
     * return null, which throws a NullPointerException if it is unboxed in a condition.
     */
    private Boolean printBuyerImId = false;
    private Boolean printDeliverNotes = false;
    private Boolean flagC = false;
    private Boolean flagD = false;
    private Boolean printGoodsName = false;
    private Boolean printGoodsNumber = false;
    private Boolean printSenderNameSign = false;
    private Boolean printSendTime = false;
    private Boolean printPreview = false;

    /**
     * Returns the printBuyerImId flag, the one set by setPrintBuyerImId.
     */
    public Boolean isReceiverCompanyOverridden() {
        return printBuyerImId;
    }

    public void setPrintBuyerImId(Boolean printBuyerImId) {
        this.printBuyerImId = printBuyerImId;
    }

    /**
     * Returns the printDeliverNotes flag set by setPrintDeliverNotes.
     */
    public Boolean isOrderCommentsEnabled() {
        return printDeliverNotes;
    }

    public void setPrintDeliverNotes(Boolean printDeliverNotes) {
        this.printDeliverNotes = printDeliverNotes;
    }

    /**
     * The getters from here on each read the field whose setter follows them.
     */
    public Boolean isGoodsNameEnabled() {
        return printGoodsName;
    }

    public void setPrintGoodsName(Boolean printGoodsName) {
        this.printGoodsName = printGoodsName;
    }

    public Boolean isGoodsNumberEnabled() {
        return printGoodsNumber;
    }

    public void setPrintGoodsNumber(Boolean printGoodsNumber) {
        this.printGoodsNumber = printGoodsNumber;
    }

    public Boolean isSenderSignEnabled() {
        return printSenderNameSign;
    }

    public void setPrintSenderNameSign(Boolean printSenderNameSign) {
        this.printSenderNameSign = printSenderNameSign;
    }

    public Boolean isSendDateEnabled() {
        return printSendTime;
    }

    public void setPrintSendTime(Boolean printSendTime) {
        this.printSendTime = printSendTime;
    }

    public Boolean getPrintPreview() {
        return printPreview;
    }

    public void setPrintPreview(Boolean printPreview) {
        this.printPreview = printPreview;
    }

}
