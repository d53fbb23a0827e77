/*
 * Lets the user edit the flag and comment of the first selected sales order in a
 * SalesOrderFlagDialog. The result is saved through the SalesOrderService looked up from
 * BizServiceRegistry.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.commands;

import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderFlag;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService;
import com.dorratia.ecm.kittyhawk.oms.ui.orderdialog.SalesOrderFlagDialog;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Edits the flag and comments of the first selected sales order.
 */
public class CommentSalesOrder extends AbstractSalesOrderProcessingHandler{

	@Override
	protected void doProcess(ExecutionEvent event) throws ExecutionException {
		List<SalesOrder> selectedOrders = super.getSelectedOrders();
		if(selectedOrders == null || selectedOrders.size() == 0){
			UAMessageDialog.openError(super.getActiveWorkbenchWindow().getShell(), 
					"订单备注",
					null,
					"未选中任何订单，请先选择需要添加备注的订单！");
			return;
		}
		
		Shell shell = HandlerUtil.getActiveShell(event);
		
		// Only the first order is edited, even when several are selected; the dialog starts from
		// that order's current flag and comments.
		SalesOrder order = selectedOrders.get(0);
		SalesOrderFlagDialog flagDialog = new SalesOrderFlagDialog(shell, order.getFlag(), order.getOrderComments());
		if (flagDialog.open() == Window.OK) {
			SalesOrderFlag flag = flagDialog.getFlag();
			String note = flagDialog.getNote();

			// The order is changed in place and then persisted. On cancel nothing is touched, so
			// the in-memory order and the stored one stay as they were.
			order.setFlag(flag);
			order.setOrderComments(note);

			SalesOrderService service = (SalesOrderService) BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderService");
			service.update(order);
		}
		return;
	}
}
