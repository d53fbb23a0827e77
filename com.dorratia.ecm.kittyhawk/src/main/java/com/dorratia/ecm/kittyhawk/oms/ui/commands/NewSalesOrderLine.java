/*
 * Adds a product line to a sales order. The target order is taken from the first selected element:
 * either the order itself or, for a selected line, the order found by
 * SalesOrderService.findOrderByLine. OrderLineDialog opens with the order date, and on OK its line
 * is passed with the order to addOrderLine. A RollbackException is shown to the user, and the
 * order's stored state is loaded and copied over the in-memory order. updateElement sets the add
 * icon.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.commands;

import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService;
import com.dorratia.ecm.kittyhawk.oms.ui.orderdialog.OrderLineDialog;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.ui.utils.RcpUIUtil;

import java.util.Map;

import javax.persistence.RollbackException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;

public class NewSalesOrderLine extends AbstractHandler implements
		IElementUpdater {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		IWorkbenchWindow activeWorkbenchWindow = HandlerUtil.getActiveWorkbenchWindow(event);

		// 增加订单行项目
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		SalesOrderService soService = (SalesOrderService)BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderService");
		// so stays null for an empty selection, for any other element type, or when the service
		// finds no order for a line. Every one of these cases ends at the error dialog below.
		SalesOrder so = null;
		if ( selection instanceof IStructuredSelection ) {
			IStructuredSelection sst = (IStructuredSelection) selection;
			Object obj = sst.getFirstElement();
			if ( obj instanceof SalesOrder ) {
				so = (SalesOrder)obj;
			} else if ( obj instanceof SalesOrderLine ) {
				// 根据明细项目获取订单对象
				SalesOrderLine sol = (SalesOrderLine)obj;
				so = soService.findOrderByLine(sol);
			}
		}

		if ( so == null ) {
			UAMessageDialog.openError(activeWorkbenchWindow.getShell(), "添加购买商品", null,
					"未指定需要添加商品的订单，请选择订单后再次添加");
			return null;
		}
		
		// Only the order date is given to the dialog; unlike the edit command, no existing line is
		// passed in.
		OrderLineDialog dialog = new OrderLineDialog(activeWorkbenchWindow.getShell(), null, so.getDateOrdered());
		if ( dialog.open() == Window.OK ) {
			SalesOrderLine line = dialog.getSalesOrderLine();

			try {
				soService.addOrderLine(so, line);
			} catch ( RollbackException exRB ) {
				// 异常处理
				// 提示用户并恢复界面显示内容
				RcpUIUtil
						.showException(
								activeWorkbenchWindow.getShell(),
								"com.dorratia.ecm.kittyhawk",
								"添加商品",
								"提交的订单修改未能完成",
								"可能是提交的数据超出了限制，请查看下面的详细信息",
								exRB);
				// valueCopy overwrites the in-memory order in place with the reloaded values, so
				// changes made to it before the rollback are replaced.
				SalesOrder origin = soService.findSalesOrder(so.getId());
				origin.valueCopy(so);
			}
		}
		return null;
	}

	@SuppressWarnings({"rawtypes"})
	@Override
	public void updateElement(UIElement element, Map parameters) {
		element.setIcon(UAUI.getIconImageDescriptor("action-add.png"));
	}

}
