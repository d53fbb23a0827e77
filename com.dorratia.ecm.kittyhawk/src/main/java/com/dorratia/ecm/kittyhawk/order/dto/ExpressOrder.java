/*
 * Model of an express delivery order. It holds order-wide settings (template code, print settings,
 * ship date, payment type and flags) and a list of ShipmentInfo entries, so one order can carry
 * several waybills. Every field starts null except the list, and no setter checks its input.
 */
package com.dorratia.ecm.kittyhawk.order.dto;

import com.dorratia.ecm.kittyhawk.model.shipment.ExpressPaymentType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 快递订单领域模型，支持多票。
 *
 */
public class ExpressOrder {
    private String templateCode;
    private PrintSettings printSettings;
    private Date shipDate;
    //订单支付方式
    private ExpressPaymentType paymentType;
    private OrderFlags flags;

    /**
     * Starts empty, and getShipmentInfos returns this same list. Changes made through the returned
     * list and through addShipmentInfo therefore affect one list, and null entries are accepted.
     */
    private List<ShipmentInfo> shipmentInfos = new ArrayList<>();

    public List<ShipmentInfo> getShipmentInfos() {
        return shipmentInfos;
    }

    public void addShipmentInfo(ShipmentInfo info) {
        shipmentInfos.add(info);
    }

    public String getTemplateCode() {
        return templateCode;
    }

    public void setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
    }

    public PrintSettings getPrintSettings() {
        return printSettings;
    }

    public void setPrintSettings(PrintSettings printSettings) {
        this.printSettings = printSettings;
    }

    public Date getShipDate() {
        return shipDate;
    }

    public void setShipDate(Date shipDate) {
        this.shipDate = shipDate;
    }

    public OrderFlags getFlags() {
        return flags;
    }

    public void setFlags(OrderFlags flags) {
        this.flags = flags;
    }

    public ExpressPaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(ExpressPaymentType paymentType) {
        this.paymentType = paymentType;
    }
}
