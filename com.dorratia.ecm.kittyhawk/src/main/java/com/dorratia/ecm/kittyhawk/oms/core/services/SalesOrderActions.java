/*
 * Each constant carries a fixed display name, set once by the constructor and read through
 * getActionName when an operation is logged.
 */
package com.dorratia.ecm.kittyhawk.oms.core.services;

/**
 * Operation names written to the operation log for orders.
 */
public enum SalesOrderActions {
	CHANGE_STATUS("改变订单状态"),

	PRINT_EXPRESS_WAYBILL("打印快递单"),

	REMOVE_ORDERLINE_FROM_ORDER("删除订单商品");

	private String actionName;

	SalesOrderActions(String actionName) {
		this.actionName = actionName;
	}

	public String getActionName() {
		return actionName;
	}
}
