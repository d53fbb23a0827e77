/*
 * Carries one order's header data, delivery contact, amounts and its OrderItem lines, and derives
 * the order totals from those lines. Totals are computed in a fixed order. First
 * OrderItem.calculateAmount runs on each item. Then calculateItemsTotal sums the item amounts, and
 * calculateTotalAmount adds postage to that sum. calculateDiscountAmount compares the current item
 * sum against itemsTotal, so its result depends on whether itemsTotal came from
 * calculateItemsTotal or from setItemsTotal with page data.
 */
package com.dorratia.ecm.extmodels.taobao;

import com.dorratia.core.utils.BigDecimalUtil;
import com.dorratia.ecm.kittyhawk.model.common.PaymentMethod;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 淘宝的订单数据结构。
 */
public class TaobaoOrderData {
    /**
     * 订单编号。
     */
    private String orderCode;

     /**
     * 买家账号。
     */
    private String buyerAccount;

    /**
     * 卖家账号。
     */
    private String sellerAccount;

    /**
     * 送达客户。
     */
    private String contactName;

    /**
     * 送达客户的手机号码。
     */
    private String contactMobile;

    /**
     * 送达客户的联系方式。
     */
    private String contactHomePhone;

    /**
     * 送达客户的送货地址。
     */
    private ShipmentLocation shipmentLocation;

    /**
     * 送达客户的送货地址。
     */
    private String receiverAddress;

    /**
     * 送达客户的邮政编码。
     */
    private String zipCode;

    private String remark;

    /**
     * 订单创建时间。
     */
    private Date createTime;

    /**
     * 订单支付时间。
     */
    private Date payTime;

    /**
     * 买家确认收货时间。
     */
    private Date buyerConfirmTime;
    /**
     * 邮费。
     */
    private BigDecimal postage;
    /**
     * 宝贝总额（实际为：订单项金额之和。）。
     */
    private BigDecimal itemsTotal;
    /**
     * 应付总额。
     */
    private BigDecimal totalAmount;
    /**
     * 优惠总额。
     */
    private BigDecimal discountAmount;
    /**
     * 支付方式。
     */
    private PaymentMethod paymentMethod;
    /**
     * 订单项。
     */
    private List<OrderItem> orderItems = new ArrayList<OrderItem>();
    /**
     * 订单状态的页面文字。
     */
    private String statusDescription;
    /**
     * 买家的支付宝账号。
     */
    private String email;
    /**
     * 支付宝交易号。
     */
    private String paymentCode;
    /**
     * 买家留言。
     */
    private String buyerNotes;

    /**
     * @return orderCode
     */
    public String getOrderCode() {
        return orderCode;
    }

    /**
     * @param orderCode 要设置的 orderCode
     */
    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    /**
     * @return buyerAccount
     */
    public String getBuyerAccount() {
        return buyerAccount;
    }

    /**
     * @param buyerAccount 要设置的 buyerAccount
     */
    public void setBuyerAccount(String buyerAccount) {
        this.buyerAccount = buyerAccount;
    }

    /**
     * @return sellerAccount
     */
    public String getSellerAccount() {
        return sellerAccount;
    }

    /**
     * @param sellerAccount 要设置的 sellerAccount
     */
    public void setSellerAccount(String sellerAccount) {
        this.sellerAccount = sellerAccount;
    }

    /**
     * @return 送达客户。
     */
    public String getContactName() {
        return contactName;
    }

    /**
     * @param 送达客户。
     */
    public void setContactName(String name) {
        this.contactName = name;
    }

    /**
     * @return 送达客户的手机号码。
     */
    public String getContactMobile() {
        return contactMobile;
    }

    /**
     * @param 送达客户的手机号码。
     */
    public void setContactMobile(String cellphone) {
        this.contactMobile = cellphone;
    }

    /**
     * @return 送达客户的联系方式。
     */
    public String getContactHomePhone() {
        return contactHomePhone;
    }

    /**
     * @param 送达客户的联系方式。
     */
    public void setContactHomePhone(String contactNo) {
        this.contactHomePhone = contactNo;
    }

    /**
     * @return the 送达客户的收货地址 value: ShipmentLocation
     * @see {@link #shipmentLocation}
     */
    public ShipmentLocation getShipmentLocation() {
        return shipmentLocation;
    }

    /**
     * @param the 送达客户的收货地址 value: ShipmentLocation
     * @see {@link #shipmentLocation}
     */
    public void setShipmentLocation(ShipmentLocation shipmentLocation) {
        // The structured location and the plain receiverAddress string are stored separately;
        // setting one does not update the other.
        this.shipmentLocation = shipmentLocation;
    }

    /**
     * @return the 送达客户的收货地址。 value: String
     */
    public String getReceiverAddress() {
        return receiverAddress;
    }

    /**
     * @param 送达客户的收货地址。
     */
    public void setReceiverAddress(String address) {
        this.receiverAddress = address;
    }

    /**
     * @return zipCode
     */
    public String getZipCode() {
        return zipCode;
    }

    /**
     * @param zipCode 要设置的 zipCode
     */
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * @return remark
     */
    public String getRemark() {
        return remark;
    }

    /**
     * @param remark 要设置的 remark
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * @return 下单时间。
     */
    public Date getCreateTime() {
        return createTime;
    }

    /**
     * @param 下单时间。
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * @return payTime
     */
    public Date getPayTime() {
        return payTime;
    }

    /**
     * @param payTime 要设置的 payTime
     */
    public void setPayTime(Date payTime) {
        this.payTime = payTime;
    }

    /**
     * @return the 买家确认收货时间。
     */
    public Date getBuyerConfirmTime() {
        return buyerConfirmTime;
    }

    /**
     * @param 买家确认收货时间。
     */
    public void setBuyerConfirmTime(Date buyerConfirmTime) {
        this.buyerConfirmTime = buyerConfirmTime;
    }

    /**
     * @return the 邮费。
     */
    public BigDecimal getPostage() {
        return postage;
    }

    /**
     * @param 邮费。
     */
    public void setPostage(BigDecimal postage) {
        this.postage = postage;
    }

    /**
     * @return the 宝贝总额 value: BigDecimal
     * @see {@link #itemsTotal}
     */
    public BigDecimal getItemsTotal() {
        return itemsTotal;
    }

    /**
     * @param 宝贝总额（实际为：订单项金额之和。）。
     */
    public void setItemsTotal(BigDecimal total) {
        // Overwritten by calculateItemsTotal, so a value set here lasts only until that method is
        // called.
        this.itemsTotal = total;
    }

    /**
     * @return totalAmount
     */
    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    /**
     * @param totalAmount 要设置的 totalAmount
     */
    public void setTotalAmount(BigDecimal totalAmount) {
        // Overwritten by calculateTotalAmount.
        this.totalAmount = totalAmount;
    }

    /**
     * @return paymentMethod
     */
    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    /**
     * @param paymentMethod 要设置的 paymentMethod
     */
    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public String getBuyerNotes() {
        return buyerNotes;
    }

    public void setBuyerNotes(String buyerNotes) {
        this.buyerNotes = buyerNotes;
    }

    /**
     * 获取订单项列表。
     *
     * @return the 订单项列表 value: orderItems
     */
    public List<OrderItem> getOrderItems() {
        // Returns the list itself rather than a copy, so items added through it are included in
        // totals calculated later.
        return this.orderItems;
    }

    /**
     * 添加订单项。
     *
     * @param orderItem
     */
    public void addOrderItem(OrderItem orderItem) {
        // The field starts as an empty list from its initializer; this check creates a new list
        // only if the field has since become null.
        if ( this.orderItems == null ) {
            this.orderItems = new ArrayList<OrderItem>();
        }
        // Adding an item does not refresh any total; call the calculate methods afterwards.
        this.orderItems.add(orderItem);
    }

    /**
     * 货品总额（实际为：订单项金额之和。）。
     *
     * 初始化、或重新计算。
     */
    public void calculateItemsTotal() {
        // Reset to zero first so that repeated calls recompute from scratch instead of
        // accumulating; with no list the total stays zero.
        this.itemsTotal = BigDecimal.ZERO;
        if ( orderItems == null ) {
            return;
        }

        // A null entry in the list would throw NullPointerException here when its amount is read.
        for ( Iterator<OrderItem> ite = orderItems.iterator(); ite.hasNext();) {
            OrderItem item = ite.next();

            // An item amount is set only by OrderItem.calculateAmount, so that must run on each
            // item beforehand; each amount passes through BigDecimalUtil.getBigDecimal before it
            // is added. Example: items of 10.00 and 5.50 give an itemsTotal of 15.50.
            this.itemsTotal = this.itemsTotal.add(
                    BigDecimalUtil.getBigDecimal(item.getAmount()));
        } // end for
    }// end method

    /**
     * 订单总额（货品总额 + 邮费）。
     *
     * 调用此方法计算之前，要求先调用@see {@link #calculateItemsTotal()}。
     *
     * 初始化、或重新计算。
     */
    public void calculateTotalAmount() {
        // Uses whatever itemsTotal currently holds, so calling this before calculateItemsTotal
        // picks up an older or page-supplied value. Example: itemsTotal 15.50 plus postage 8.00
        // gives a totalAmount of 23.50; both values pass through BigDecimalUtil.getBigDecimal
        // first.
        this.totalAmount = BigDecimalUtil.getBigDecimal(this.itemsTotal)
                .add(BigDecimalUtil.getBigDecimal(
                        this.postage));
    }

    /**
     * 订单优惠总额。
     *
     * 根据所有订单项的金额之和与宝贝总额，来计算出本次订单的优惠总额。
     * 可能为零。
     */
    public void calculateDiscountAmount() {
        // Stays zero when there is no item list.
        this.discountAmount = BigDecimal.ZERO;
        if ( orderItems == null ) {
            return;
        }
        // 为所有订单项的数额之和。
        BigDecimal totalItemAmounts = BigDecimal.ZERO;
        for ( OrderItem item : orderItems) {
            // This sum repeats the loop in calculateItemsTotal over the same amounts.
            totalItemAmounts = totalItemAmounts.add(BigDecimalUtil.getBigDecimal(item.getAmount()));
        }

        // The result is the item sum minus itemsTotal. If itemsTotal came from calculateItemsTotal
        // over the same items, the result is exactly zero. If itemsTotal was set from the page,
        // say an item sum of 15.50 against a page total of 14.00, the result is 1.50.
        this.discountAmount = this.discountAmount.add(totalItemAmounts);
        this.discountAmount = this.discountAmount.subtract(
                BigDecimalUtil.getBigDecimal(itemsTotal));
    }

}// end class
