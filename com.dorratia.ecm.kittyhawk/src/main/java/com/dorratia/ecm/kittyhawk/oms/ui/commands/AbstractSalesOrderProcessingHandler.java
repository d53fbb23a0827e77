/*
 * Base for sales-order command handlers: execute caches the active workbench window and the
 * current selection from the event, then hands off to the subclass's doProcess. Subclasses read
 * that cached state through getSelectedOrders, getSelectedOrdersFromView and
 * getActiveWorkbenchWindow. Those helpers are therefore only meaningful during or after an execute
 * call on the same instance.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.commands;

import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderGroupItem;
import com.dorratia.ecm.kittyhawk.oms.ui.views.OrderManagementView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public abstract class AbstractSalesOrderProcessingHandler extends
		AbstractHandler {

	/**
	 * The active workbench window; <code>null</code> if none.
	 */
	private IWorkbenchWindow workbenchWindow;

	/**
	 * The current user's selection.
	 */
	private ISelection selection;

	/**
	 * The constructor.
	 */
	public AbstractSalesOrderProcessingHandler() {
		
	}

	/**
	 * Both fields must be set before doProcess runs, because the helpers read them instead of the
	 * event; the method always returns null.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		this.workbenchWindow = HandlerUtil.getActiveWorkbenchWindow(event);
		this.selection = HandlerUtil.getCurrentSelection(event);
		
		doProcess(event);
		
		return null;
	}
	
	protected abstract void doProcess(ExecutionEvent event) throws ExecutionException;

	/**
	 * Returns the whole structured selection as a list when its first element is a SalesOrder,
	 * otherwise an empty list. Only the first element's type is checked before the list from
	 * toList() is returned.
	 */
	protected final List<SalesOrder> getSelectedOrders() {
		List<SalesOrder> orderList = new ArrayList<SalesOrder>();
		if (this.selection instanceof IStructuredSelection && ((IStructuredSelection) this.selection).getFirstElement() instanceof SalesOrder) {
			orderList = ((IStructuredSelection) this.selection).toList();
		}
		return orderList;
	}
	
	/**
	 * Reads the order management view's own selection, not the command's. It yields an empty list
	 * when that view is not open, or when its selection is empty or unstructured. Each
	 * SalesOrderGroupItem is mapped to its sales order, so an order appears twice if both it and
	 * one of its group items are selected.
	 */
	protected final List<SalesOrder> getSelectedOrdersFromView() {
		// Uses the cached window, so execute must have run first.
		IWorkbenchPage activePage = this.workbenchWindow.getActivePage();
		List<SalesOrder> orderList = new ArrayList<SalesOrder>();
		OrderManagementView viewOrderManagement = (OrderManagementView) activePage.findView("com.dorratia.ecm.kittyhawk.oms.ui.views.OrderManagementView");
		
		if (viewOrderManagement == null) {
			return orderList;
		}
		
		ISelection selection = viewOrderManagement.getSite().getSelectionProvider().getSelection();
		
		if(selection.isEmpty()){
			return orderList;
		}
		
		if (selection instanceof IStructuredSelection) {
			for(Object obj : (IStructuredSelection) selection){
				if(obj instanceof SalesOrder){
					orderList.add((SalesOrder) obj);
				}
				if(obj instanceof SalesOrderGroupItem){
					orderList.add(((SalesOrderGroupItem) obj).getSalesOrder());
				}
			}
			return orderList;
		} else {
			return orderList;
		}
	}
	
	protected final IWorkbenchWindow getActiveWorkbenchWindow() {
		return this.workbenchWindow;
	}
}
