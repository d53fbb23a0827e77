package com.dorratia.ecm.kittyhawk.model.shipment;

import java.util.EnumSet;

/**
 * ExpressPaymentType
 * 
 */
public enum ExpressPaymentType {
	CASH("现金"), MONTHLY_PAY("月结"), PRE_PAY("预付款"), FREIGHT_COLLECT("到付"), CLEARING_AGREEMENT("其它协议结算");

    /* desc names */
    private String desc;


    /**
     * @param desc
     */
    private ExpressPaymentType(String desc) {
        this.desc = desc;
    }


    /**
     * @return the desc
     */
    public String getDesc() {
        return desc;
    }
    
	/**
	 * get by string value (enum name)
	 * 
	 * @param value
	 * @return ExpressPaymentType or null if value is invalid
	 */
	public static ExpressPaymentType getByValue(String value) {
		// Case-insensitive lookup by constant name, so "monthly_pay" finds MONTHLY_PAY. Null or
		// unknown text returns null instead of throwing.
		ExpressPaymentType returnValue = null;
		for (ExpressPaymentType element : EnumSet.allOf(ExpressPaymentType.class)) {

			if (element.toString().equalsIgnoreCase(value)) {
				returnValue = element;
			}
		}
		return returnValue;
	}

	/**
	 * "cash" resolves to CASH because matching ignores case. Text with no match would leave type
	 * null, and the println would then throw NullPointerException.
	 */
	public static void main(String[] args) {
		ExpressPaymentType type = ExpressPaymentType.getByValue("cash");
		System.out.println(type.toString() + "\n" + type.getDesc());
	}
}
