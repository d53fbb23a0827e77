/*
 * Text column showing the delivery city for order rows and group item rows. Group items are
 * resolved to their SalesOrder first, and every other row type stays blank.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.columns;

import com.dorratia.base.swt.widgets.uatreetable.AbstractField;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderGroupItem;

/**
 * 收货城市
 */
public class DeliveryCityColumn extends AbstractField {

	@Override
	public String getColumnHeaderText() {
		return "收货城市";
	}
	
	/**
	 * Order rows and group item rows both read the city from the delivery location. The cell stays
	 * empty when there is no location.
	 */
	@Override
	public String getValue(Object obj) {
		String value = "";
		if (obj instanceof SalesOrder) {
			SalesOrder order = (SalesOrder) obj;
			ShipmentLocation deliveryLocation = order.getDeliveryLocation();
			if (deliveryLocation != null) {
				// getCityName may itself return null, and that null is returned as the cell value.
				value = deliveryLocation.getCityName();
			}
		} else if (obj instanceof SalesOrderGroupItem) {
			// A group item must hold an order, because the order is dereferenced without a check.
			SalesOrder order = ((SalesOrderGroupItem) obj).getSalesOrder();
			ShipmentLocation deliveryLocation = order.getDeliveryLocation();
			if (deliveryLocation != null) {
				value = deliveryLocation.getCityName();
			}
		}
		return value;
	}
}
