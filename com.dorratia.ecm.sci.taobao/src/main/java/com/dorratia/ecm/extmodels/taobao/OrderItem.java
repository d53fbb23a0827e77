package com.dorratia.ecm.extmodels.taobao;

import com.dorratia.core.utils.BigDecimalUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 订单项。
 */
public class OrderItem {
    /**
     * 商品标题。
     */
    private String itemTitle;
    /**
     * 商品属性（颜色、尺码等）。
     */
    private String skuProperties;
    /**
     * 商品单价。
     */
    private BigDecimal unitPrice;
    /**
     * 商品数量。
     */
    private BigDecimal quantity;
    /**
     * 订单项金额。
     */
    private BigDecimal amount;
    /**
     * 折扣。
     */
    private BigDecimal discount;

    public OrderItem() {
    }

    /**
     * @return 类型：String
     * @see #itemTitle
     */
    public String getItemTitle() {
        return itemTitle;
    }

    /**
     * 类型：String
     *
     * @param itemTitle
     */
    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    /**
     * @return 类型：String
     * @see #skuProperties
     */
    public String getSkuProperties() {
        return skuProperties;
    }

    /**
     * 类型：String
     *
     * @param skuProperties
     */
    public void setSkuProperties(String skuProperties) {
        this.skuProperties = skuProperties;
    }

    /**
     * @return 类型：BigDecimal
     * @see #unitPrice
     */
    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    /**
     * 类型：BigDecimal
     *
     * @param unitPrice
     */
    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    /**
     * @return 类型：BigDecimal
     * @see #quantity
     */
    public BigDecimal getQuantity() {
        return quantity;
    }

    /**
     * 类型：BigDecimal
     *
     * @param quantity
     */
    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    /**
     * @return 类型：BigDecimal
     * @see #discount
     */
    public BigDecimal getDiscount() {
        return discount;
    }

    /**
     * 类型：BigDecimal
     *
     * @param discount
     */
    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    /**
     * 金额需先通过{@link #calculateAmount()}计算。
     *
     * @return 类型：BigDecimal
     * @see #amount
     */
    public BigDecimal getAmount() {
        // Stays null until calculateAmount runs, and is not refreshed when price, quantity or
        // discount change later. TaobaoOrderData's totals read this value, so call calculateAmount
        // on every item first.
        return this.amount;
    }

    /**
     * 根据已经读取的数据（单价、数量、折扣），计算订单项金额。
     */
    public void calculateAmount() {
        BigDecimal unitPrice = BigDecimalUtil.getBigDecimal(this.getUnitPrice());
        BigDecimal quantity = BigDecimalUtil.getBigDecimal(this.getQuantity());
        BigDecimal discount = BigDecimalUtil.getBigDecimal(this.getDiscount());

        // Discount is an absolute amount, not a rate, and the result may be negative. Example:
        // 19.99 × 3 − 5.00 = 54.97; 3.335 × 1 − 0 rounds half-up to 3.34.
        this.amount = unitPrice.multiply(quantity)
                .subtract(discount)
                .setScale(2, RoundingMode.HALF_UP);
    }

}// end class
