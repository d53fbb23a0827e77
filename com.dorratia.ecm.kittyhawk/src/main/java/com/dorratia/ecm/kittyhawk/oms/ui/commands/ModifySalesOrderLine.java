/*
 * Edits a single sales order line in a dialog and persists the change. The first selected
 * SalesOrderLine is copied into a scratch line with valueCopy, and the dialog works on that copy.
 * On OK, the copy is compared with the original to see whether price, quantity or discount
 * changed. The copy is then written back and sent to SalesOrderService.updateLine. If the service
 * throws RollbackException, the user sees the error, and the whole order is reloaded and copied
 * over the in-memory order. updateElement only sets the edit icon.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.commands;

import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.core.utils.BigDecimalUtil;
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

public class ModifySalesOrderLine extends AbstractHandler implements
		IElementUpdater {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		IWorkbenchWindow activeWorkbenchWindow = HandlerUtil.getActiveWorkbenchWindow(event);

		// 编辑订单行项目对象
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		if ( selection instanceof IStructuredSelection ) {
			IStructuredSelection sst = (IStructuredSelection) selection;
			Object obj = sst.getFirstElement();
			if ( obj instanceof SalesOrderLine ) {
				SalesOrderLine sol = (SalesOrderLine)obj;
				
				// Because the dialog edits a copy, Cancel leaves the original line untouched.
				SalesOrderLine line = new SalesOrderLine(); 
				sol.valueCopy(line);
				OrderLineDialog dialog = new OrderLineDialog(activeWorkbenchWindow.getShell(), null, line);
				if ( dialog.open() == Window.OK ) {
					
					// 判定是否需要要进一步更改产品的报价、数量和折扣信息
					boolean needRecalc = isLineChanged(sol, line);
					// 需要将数据对象从界面显示对象参数中拷贝回来，需要拷贝到原来的PO对象，然后提交数据对象给业务层
					line.valueCopy(sol);// 总是提交订单的行项目
					SalesOrderService soService = (SalesOrderService)BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderService");
					// This starts as true so that only the rollback path triggers the reload
					// below.
					boolean operationComplete = true;
					try {
						soService.updateLine(sol, needRecalc);
					} catch ( RollbackException exRB ) {
						// 异常处理
						// 提示用户并恢复界面显示内容
						RcpUIUtil
								.showException(
										activeWorkbenchWindow.getShell(),
										"com.dorratia.ecm.kittyhawk",
										"添加商品",
										"提交的修改未能完成",
										"可能是提交的数据超出了限制，请查看下面的详细信息",
										exRB);
						operationComplete = false;
					}
					
					if ( !operationComplete ) {
						// 将整个订单重新装载，以恢复到数据库的状态
						SalesOrder originOrder = sol.getSalesOrder();
						// Copying from the reloaded order into originOrder keeps the existing
						// instance that sol points to while overwriting its values with those the
						// service returns.
						SalesOrder reloaded = soService.findSalesOrder(originOrder.getId());
						reloaded.valueCopy(originOrder);
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns true as soon as list price, ordered quantity or discount amount differs, with
	 * equalsIgnoreNull deciding how nulls compare. Changes to other fields alone give false, so
	 * updateLine is told not to recalculate. For example, changing only the quantity from 2 to 3
	 * passes the first check and returns true at the second.
	 */
	private boolean isLineChanged(SalesOrderLine origin, SalesOrderLine change) {
		// 判定数量、价格和折扣是否变化
		if ( !BigDecimalUtil.equalsIgnoreNull(origin.getListPrice(), change.getListPrice()))
			return true;
		if ( !BigDecimalUtil.equalsIgnoreNull(origin.getQuantityOrdered(), change.getQuantityOrdered()))
			return true;
		if ( !BigDecimalUtil.equalsIgnoreNull(origin.getDiscountAmount(), change.getDiscountAmount()))
			return true;
		return false;
	}
	
	@SuppressWarnings({"rawtypes", "restriction"})
	@Override
	public void updateElement(UIElement element, Map parameters) {
		element.setIcon(UAUI.getIconImageDescriptor("action-edit.png"));
	}

}
