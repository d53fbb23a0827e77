/*
 * Deletes the selected order lines from their sales order after a confirmation that lists up to
 * four of them. It collects SalesOrderLine elements from the selection, asks the SalesOrderService
 * which order they belong to, and removes them there. A service failure is shown in an error
 * dialog. updateElement gives the command its remove icon.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.commands;

import com.dorratia.base.swt.dialogs.UAErrorDialog;
import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.core.lang.UAException;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;

/**
 * Deletes the selected order lines from their sales order.
 */
public class DeleteOrderLineFromOrder extends AbstractHandler implements IElementUpdater {
	/**
	 * The constructor.
	 */
	public DeleteOrderLineFromOrder() {
	}

	/**
	 * the command has been executed, so extract extract the needed information
	 * from the application context.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		
		List<SalesOrderLine> selectedLines = new ArrayList<SalesOrderLine>();
		// Every line is counted, but only the first four names are listed. At the fifth line the
		// text gets a trailing ellipsis, and later lines add nothing. For seven lines, the dialog
		// shows four names, the ellipsis and a count of 7.
		int maxElementsToShow = 5;
		int elementsToShow = 0;
		StringBuffer selectedLinesDesc = new StringBuffer();
		
		if (selection instanceof IStructuredSelection) {
			for(Object element : (IStructuredSelection) selection){
				if(element instanceof SalesOrderLine){
					elementsToShow++;
					selectedLines.add((SalesOrderLine) element);
					
					if(elementsToShow < maxElementsToShow){
						selectedLinesDesc.append(((SalesOrderLine) element).getSalesName() + "\n");
					} else if(elementsToShow == maxElementsToShow){
						selectedLinesDesc.append("... ...");
					}
				}
			}
		}
		
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		
		// Non-line elements are skipped, so a selection without any SalesOrderLine ends here with
		// an error.
		if(selectedLines.size() == 0){
			UAMessageDialog.openError(window.getShell(),
					"删除商品",
					null,
					"未选中任何商品，请先选择需要删除的商品！");
			return null;
		}
		
		if (UAMessageDialog.openConfirm(window.getShell(),
			"删除商品",
			null,
			"您确认要删除这" + elementsToShow + "件商品吗？注意：数据删除后不能恢复。\n\n" + selectedLinesDesc.toString()
			)) {
			SalesOrderService salesOrderService = (SalesOrderService) BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderService");
			
			try {
				// findOrderOfLines resolves the order from the lines themselves, so the order does
				// not need to be part of the selection.
				salesOrderService.removeOrderLines(salesOrderService.findOrderOfLines(selectedLines), selectedLines, "");
			} catch (UAException e) {
				UAErrorDialog.openError(
						window.getShell(), "不能删除商品", e.getMessage(), null);
			}
		}

		return null;
	}

	@Override
	public void updateElement(UIElement element, Map parameters) {
		element.setIcon(UAUI.getIconImageDescriptor("action-remove.png"));
	}
}
