/*
 * Marks every selected sales order as having its express slip printed or not printed, then saves
 * them. The target state comes from the command parameter oms.commandParameter.IsExpressPrinted.
 * Each SalesOrder in the selection gets that flag and, when printed, a timestamp, and then the
 * list goes to SalesOrderService.update in one call.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.commands;

import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * 变更快递单打印的状态
 * 可以将快递单设置为已经打印或者未打印的状态
 * 
 * 
 */
public class SetExpressPrintStatus extends AbstractHandler {

	public SetExpressPrintStatus() {
		super();
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {

		String status = event.getParameter("oms.commandParameter.IsExpressPrinted");
		// Boolean.valueOf gives true only for "true" in any letter case; a missing parameter or
		// any other text gives false, which clears the status.
		boolean isExpressPrinted = Boolean.valueOf(status);
		
		ISelection currentSelection = HandlerUtil.getCurrentSelection(event);
		List<SalesOrder> sos = new ArrayList<SalesOrder> ();
		if ( currentSelection instanceof IStructuredSelection ) {
			IStructuredSelection sels = (IStructuredSelection) currentSelection;
			// Non-order elements in a mixed selection are skipped rather than rejected.
			Iterator<?> iterator = sels.iterator();
			while ( iterator.hasNext() ) {
				Object o = iterator.next();
				if ( o instanceof SalesOrder ) {
					SalesOrder so = (SalesOrder) o;
					sos.add(so);
				}
			}
		}
		SalesOrderService soService = (SalesOrderService) BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderService");
		// One timestamp is shared by the whole batch, so all orders get an identical print date.
		Date now = new Date();
		for ( SalesOrder so : sos ) {
			so.setIsExpressPrinted(isExpressPrinted);
			// Setting the status to not printed also clears the print date.
			so.setDateExpressPrinted( isExpressPrinted ? now : null);
		}
		// update is called even when the list is empty, for example when no orders were selected.
		soService.update(sos);
		return null;
	}

}
