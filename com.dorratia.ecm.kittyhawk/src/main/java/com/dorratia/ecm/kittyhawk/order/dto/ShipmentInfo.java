package com.dorratia.ecm.kittyhawk.order.dto;

import com.dorratia.ecm.kittyhawk.model.common.PaymentMethod;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;

/**
 * One shipment inside an ExpressOrder: route endpoints, recipient contact and payment. Every field
 * starts null, and setters store values as given.
 */
public class ShipmentInfo {
    private ShipmentLocation origin;

    private ShipmentLocation destination;
    //收件人名字
    private String contactName;
    /**
     * Phone, address and postal code are free-form strings with no format checks.
     */
    private String phone;
    private String address;
    private String postalCode;

    /**
     * Payment method for this shipment, kept apart from the order-level paymentType on
     * ExpressOrder.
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

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }
}
