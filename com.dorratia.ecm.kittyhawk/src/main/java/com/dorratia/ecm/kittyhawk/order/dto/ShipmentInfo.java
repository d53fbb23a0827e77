/*
 * Data for one waybill inside an ExpressOrder: sender and receiver locations, goods name and
 * number, delivery notes, the buyer's IM id and a payment method. All fields start null.
 */
package com.dorratia.ecm.kittyhawk.order.dto;

import com.dorratia.ecm.kittyhawk.model.common.PaymentMethod;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;

public class ShipmentInfo {
    private ShipmentLocation origin;

    /**
     * Each ShipmentInfo has its own origin and destination, so several entries in one ExpressOrder
     * can ship from or to different places.
     */
    private ShipmentLocation destination;
    //快递单上的内件品名
    private String goodsName;
    /**
     * Goods number, delivery notes and buyer IM id are free-form strings with no format checks.
     */
    private String goodsNumber;
    private String deliveryNotes;
    private String buyerImId;

    /**
     * Kept per waybill, separate from the ExpressPaymentType that ExpressOrder holds for the whole
     * order.
     */
    private PaymentMethod paymentMethod;

    public ShipmentLocation getOrigin() {
        return origin;
    }

    public void setOrigin(ShipmentLocation origin) {
        this.origin = origin;
    }

    public ShipmentLocation getDestination() {
        return destination;
    }

    public void setDestination(ShipmentLocation destination) {
        this.destination = destination;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(String goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public String getDeliveryNotes() {
        return deliveryNotes;
    }

    public void setDeliveryNotes(String deliveryNotes) {
        this.deliveryNotes = deliveryNotes;
    }

    public String getBuyerImId() {
        return buyerImId;
    }

    public void setBuyerImId(String buyerImId) {
        this.buyerImId = buyerImId;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }
}
