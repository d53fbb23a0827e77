/*
 * Publishes the id of the sales order to view as one workbench source variable, read by anything
 * that evaluates that source; setSalesOrderToView stores a new id and notifies listeners.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.services;

import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;

public class SalesOrderSourceProvider extends AbstractSourceProvider {

	public final static String SALES_ORDER_TO_VIEW = "com.dorratia.ecm.oms.ui.salesOrderToView";

	private Long salesOrderId;

	@Override
	public void dispose() {
	}

	@Override
	public Map<String, Long> getCurrentState() {
		Map<String, Long> currentState = new HashMap<String, Long>(1);
		currentState.put(SALES_ORDER_TO_VIEW, salesOrderId);
		return currentState;
	}

	@Override
	public String[] getProvidedSourceNames() {
		return new String[] { SALES_ORDER_TO_VIEW };
	}

	public void setSalesOrderToView(SalesOrder salesOrder) {

		// A null order maps to a null id; the two checks below skip null-to-null and equal ids, so
		// a change fires only when the id really differs.
		Long newOrderId = salesOrder == null ? null : salesOrder.getId();

		if (salesOrderId == null && newOrderId == null) {
			return;
		}

		if (salesOrderId != null && newOrderId != null && salesOrderId.equals(newOrderId)) {
			return;
		}

		salesOrderId = newOrderId;
		fireSourceChanged(0, SALES_ORDER_TO_VIEW, salesOrderId);
	}

}
