/*
 * Pairs one sales order with a group, and on construction registers itself with that group.
 */
package com.dorratia.ecm.kittyhawk.model.trade;

/**
 * 	joining orders of group
 */

public class SalesOrderGroupItem {
	SalesOrderGroup group;
	SalesOrder salesOrder;
	
	public SalesOrderGroupItem(SalesOrderGroup group, SalesOrder salesOrder) {
		super();
		this.group = group;
		this.salesOrder = salesOrder;
		// Runs last, after both fields are set, so the group receives a complete item; a null
		// group throws NullPointerException here.
		this.group.addGroupItem(this);
	}

	public SalesOrderGroup getGroup() {
		return group;
	}

	public void setGroup(SalesOrderGroup group) {
		this.group = group;
	}

	public SalesOrder getSalesOrder() {
		return salesOrder;
	}

	public void setSalesOrder(SalesOrder salesOrder) {
		this.salesOrder = salesOrder;
	}
	
}
