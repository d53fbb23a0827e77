/*
 * Replaces the delivery location of the first selected sales order with a shipment location built
 * from the buyer's contacts, after the user confirms the address text. It reads the selection
 * straight from the event instead of using the base order handler.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.commands;

import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.utils.ContactsUtils;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Copies the buyer's contact address into the delivery location of the selected order.
 */
public class CopyDeliveryAddressFromContacts extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		
		SalesOrderService service = (SalesOrderService) BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderService");
		
		// A selection that is not structured, or whose first element is not a SalesOrder, ends the
		// command silently; only the first element is ever used.
		if (selection instanceof IStructuredSelection) {
			Object firstSelectedElement = ((IStructuredSelection) selection).getFirstElement();
			if(firstSelectedElement instanceof SalesOrder){
				SalesOrder salesOrder = (SalesOrder) firstSelectedElement;
				Contacts buyerContacts = salesOrder.getContacts();
				if(buyerContacts == null){
					UAMessageDialog.openError(window.getShell(),
							"拷贝买家地址信息",
							null,
							"所选订单没有买家信息");
					return null;
				}
				
				// The confirmation text and the saved location are derived separately from the
				// same contacts. Declining leaves the order unchanged and unsaved.
				String deliveryAddressInfo = ContactsUtils.getShipmentStringFromContacts(buyerContacts);
				if(UAMessageDialog.openConfirm(window.getShell(),
						"拷贝买家地址信息",
						null,
						"是否使用以下地址作为本订单的收货地址\n\n" + deliveryAddressInfo)){
					salesOrder.setDeliveryLocation(ContactsUtils.createShipmentLocationFromContacts(buyerContacts));
					service.update(salesOrder);
					
				}
			}
		}
		return null;
	}
}
