/*
 * Enumerates the kinds of sales order, each with a Chinese description. getByValue matches a
 * constant's name ignoring case and returns null when no name matches.
 */
package com.dorratia.ecm.kittyhawk.model.trade;

import java.util.EnumSet;

public enum SalesOrderType {
	/**
	 * 普通订单
	 */
	NORMAL_ORDER("普通订单"),
	/**
	 * 换货单
	 */
	EXCHANGE_ORDER("换货订单"),
	/**
	 * 合并订单的主订单
	 */
	MERGED_MASTER_ORDER("合并订单的主订单");

	private String desc;

	SalesOrderType(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	public static SalesOrderType getByValue(String value) {
		SalesOrderType returnValue = null;
		for (SalesOrderType element : EnumSet.allOf(SalesOrderType.class)) {
			if (element.toString().equalsIgnoreCase(value)) {
				returnValue = element;
			}
		}
		return returnValue;
	}

}
