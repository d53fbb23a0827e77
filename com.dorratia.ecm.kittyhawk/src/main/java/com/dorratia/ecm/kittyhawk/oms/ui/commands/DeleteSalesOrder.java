/*
 * Deletes the selected sales orders, together with their order lines, after the user confirms a
 * summary of them. Merged master orders are refused outright. A failed current-user lookup shows
 * an information dialog instead of deleting. The deletion itself is one SalesOrderService.delete
 * call for the whole list. updateElement gives the command its remove icon.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.commands;

import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.core.lang.UAException;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.license.client.CurrentUserHolder;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderType;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService;
import com.dorratia.ecm.kittyhawk.oms.messages.Messages;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;

/**
 * Deletes the selected sales orders together with their order lines.
 */
public class DeleteSalesOrder extends AbstractHandler implements IElementUpdater{
	/**
	 * The constructor. 
	 */
	public DeleteSalesOrder() {
	}

	@Override
	public void updateElement(UIElement element, Map parameters) {
		element.setIcon(UAUI.getIconImageDescriptor("action-remove.png"));
	}

	/**
	 * the command has been executed, so extract extract the needed information
	 * from the application context.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		
		List<SalesOrder> selectedOrders = new ArrayList<SalesOrder>();
		int maxOrdersToShow = 5;
		int ordersToShow = 0;
		StringBuffer selectedOrdersDesc = new StringBuffer();
		
		if (selection instanceof IStructuredSelection) {
			for(Object element : (IStructuredSelection) selection){
				if(element instanceof SalesOrder){
					SalesOrder order = (SalesOrder) element;
					
					// A single merged master order anywhere in the selection cancels the whole
					// command before any confirmation, even if the other orders are valid. Such
					// orders have to be split first.
					if(SalesOrderType.MERGED_MASTER_ORDER == order.getOrderType())
					{
						UAMessageDialog.openError(window.getShell(),
								"删除订单",
								null,
								"选择删除的订单中包含合并订单\n\n"
								+"不允许直接删除合并订单，请将合并订单拆分以后再删除。");
						return null;
					}
					
					ordersToShow++;
					selectedOrders.add(order);
					
					// Orders 1 to 4 each add a line made of the external code, a space, and the
					// buyer name when contacts exist. The fifth order adds an ellipsis instead.
					// The count still covers all orders, so six orders are reported as 6 with four
					// listed.
					if(ordersToShow < maxOrdersToShow){
						selectedOrdersDesc.append(order.getExtOrderCode());
						selectedOrdersDesc.append(" ");
						Contacts contacts = order.getContacts();
						if(contacts != null){
							selectedOrdersDesc.append(contacts.getName());
						}
						selectedOrdersDesc.append("\n");
					} else if(ordersToShow == maxOrdersToShow){
						selectedOrdersDesc.append("... ...");
					}
				}
			}
		}
		
		if(selectedOrders.size() == 0){
			UAMessageDialog.openError(window.getShell(),
					"删除订单",
					null,
					"未选中任何订单，请先选择需要删除的订单！");
			return null;
		}
		
		if (UAMessageDialog.openConfirm(window.getShell(),
			"删除订单",
			null,
			"您确认要删除这" + ordersToShow + "笔订单吗？同时还将删除该订单下的商品清单，删除后数据不能恢复。\n\n" + selectedOrdersDesc.toString())) {
			// A UAException and a NullPointerException from the lookup are handled alike: the
			// information dialog is shown and the method returns before the service is touched.
			try {
				// only an exception from the current user lookup stops the deletion
				StringUtil.isNotBlank(CurrentUserHolder.getCurrentUser().getUid());
			} catch (UAException e) {
				showInformation(window.getShell());
				return null;
			} catch (NullPointerException e) {
				showInformation(window.getShell());
				return null;
			}

			SalesOrderService salesOrderService = (SalesOrderService) BizServiceRegistry
					.get("com.dorratia.ecm.oms.SalesOrderService");

			int deletedOrders = selectedOrders.size();
			// All collected orders go to the service in a single call; the handler itself reports
			// no result and refreshes nothing.
			salesOrderService.delete(selectedOrders);
			
			return null;
		}

		return null;
	}

	/**
	 * Shows the title and message from Messages under the given shell, with no extra detail text.
	 */
	private void showInformation(Shell shell) {
		UAMessageDialog.openInformation(
				shell,
				Messages.limitReachedTitle,
				null,
				Messages.limitReachedMessage
		);
	}
}
