/*
 * Lets the user edit the contact details of one sales order and saves them through the order
 * service. execute takes the first element of the current selection. If that element is a
 * SalesOrder, its contacts are shown in ContactEditDialog. Only when the dialog closes with OK is
 * the dialog's contact passed, together with the order, to SalesOrderService.saveContacts. Any
 * other selection, or Cancel, changes nothing.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.commands;

import com.dorratia.ecm.kittyhawk.contact.dialog.ContactEditDialog;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class ModifyContactsFromSalesOrder extends AbstractHandler {

	public ModifyContactsFromSalesOrder() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		IWorkbenchWindow activeWorkbenchWindow = HandlerUtil.getActiveWorkbenchWindow(event);
		ISelection currentSelection = HandlerUtil.getCurrentSelection(event);		
		// The service is fetched before the selection is checked, even in cases where nothing will
		// be saved.
		SalesOrderService soService = (SalesOrderService)BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderService");
		
		if ( currentSelection instanceof IStructuredSelection ) {
			IStructuredSelection sels = (IStructuredSelection) currentSelection;
			// Only the first selected element is used; any further selected orders are ignored.
			Object objs = sels.getFirstElement();
			if ( objs instanceof SalesOrder ) {
				
				SalesOrder so = (SalesOrder) objs;
				
				Contacts contacts = so.getContacts();
				ContactEditDialog ced = new ContactEditDialog(activeWorkbenchWindow.getShell(), contacts);
				if ( ced.open() == Window.OK ) {
					// 更新订单对象的联系人信息
					contacts = ced.getContact();
					soService.saveContacts(so, contacts);
				}
			}
		}

		return null;
	}

}
