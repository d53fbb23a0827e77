/*
 * Payment methods, each with a Chinese display label; getByValue looks up a constant by its name,
 * ignoring case.
 */
package com.dorratia.ecm.kittyhawk.model.common;

import java.util.EnumSet;

/**
 * 付款方式
 *
 */
public enum PaymentMethod
{
    SECURED_PAY("担保交易"),
    COD("货到付款"),
    CASH("现金支付"),
    BANK_TRANSFER("银行汇款转账"),
    EBANK_PAY("网银支付"),
    PREPAY("预付款支付");

    private String desc;

    PaymentMethod(String desc)
    {
        this.desc = desc;
    }

    public String getDesc()
    {
        return desc;
    }

    public static PaymentMethod getByValue(String value)
    {
        PaymentMethod returnValue = null;
        // Only constant names match: "cod" gives COD, while a label such as "货到付款" or a null input
        // yields null.
        for (PaymentMethod element : EnumSet.allOf(PaymentMethod.class)) {
            if (element.toString().equalsIgnoreCase(value)) {
                returnValue = element;
            }
        }

        return returnValue;
    }
}
