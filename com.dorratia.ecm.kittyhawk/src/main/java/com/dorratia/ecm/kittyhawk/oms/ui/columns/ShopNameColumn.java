/*
 * Supplies a sortable tree-table column showing a shop name, taken either from a Shop row directly
 * or from the source shop of an order or grouped order item. The header text is fixed at
 * construction and defaults to the shop-name label.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.columns;

import com.dorratia.base.swt.widgets.uatreetable.AbstractField;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderGroupItem;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;

/**
 * 店铺名称
 */
public class ShopNameColumn extends AbstractField {

	/**
	 * Set once by a constructor and returned unchanged as the column header.
	 */
	private String headerText;

	public ShopNameColumn() {
		this("店铺名称");
	}

	public ShopNameColumn(String headerText) {
		super();
		this.headerText = headerText;
	}

	@Override
	public String getColumnHeaderText() {
		return headerText;
	}

	@Override
	public String getValue(Object obj) {
		String value = "";
		if (obj instanceof Shop) {
			Shop shop = (Shop) obj;
			value = shop.getName();
		} else if (obj instanceof SalesOrder) {
			SalesOrder order = (SalesOrder) obj;
			// An order with no source shop keeps the empty value.
			Shop shop = order.getShopSource();
			if (shop != null) {
				value = shop.getName();
			}
		} else if (obj instanceof SalesOrderGroupItem) {
			// A group item resolves through its wrapped order, then gets the same null check on
			// the shop.
			SalesOrder order = ((SalesOrderGroupItem) obj).getSalesOrder();
			Shop shop = order.getShopSource();
			if (shop != null) {
				value = shop.getName();
			}
		}
		return value;
	}
	
	@Override
	public boolean isSortable() {
		return true;
	}
}
