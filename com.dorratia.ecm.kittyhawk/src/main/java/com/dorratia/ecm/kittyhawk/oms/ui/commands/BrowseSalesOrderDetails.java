/*
 * Opens the online store page of one selected sales order in a workbench browser view. It takes
 * the single order from the base handler's selection and checks that it has an external order code
 * and a shop. It then asks ShoppingCartUtils for the detail URL of that shop type and opens it.
 * Each failed check shows an error dialog and stops the command.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.commands;

import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.utils.ShoppingCartUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * Show order details on online store
 */
public class BrowseSalesOrderDetails extends AbstractSalesOrderProcessingHandler {

	public BrowseSalesOrderDetails() {
	}

	@Override
	protected void doProcess(ExecutionEvent event) throws ExecutionException {
		List<SalesOrder> selectedOrders = super.getSelectedOrders();
		// Exactly one order must be selected; zero or several orders fall through to the error
		// dialog at the end of the method.
		if(selectedOrders != null && selectedOrders.size() == 1){
			SalesOrder order = selectedOrders.get(0);
			
			String externalOrderCode = order.getExtOrderCode();
			if(StringUtil.isEmptyOrNull(externalOrderCode)){
				UAMessageDialog.openError(super.getActiveWorkbenchWindow().getShell(), 
						"在线查看订单详情", 
						null, 
						"所选订单没有外部电子商城的订单编码！");
				return;
			}
			
			if(order.getShopSource() == null){
				UAMessageDialog.openError(super.getActiveWorkbenchWindow().getShell(), 
						"在线查看订单详情", 
						null, 
						"所选订单无关联店铺！");
				return;
			}
			
			String orderDetailsUrlStr = ShoppingCartUtils.getOrderDetailsOnlineUrl(order.getShopSource().getShopType(), externalOrderCode);
			// A null URL means the shop type has no online detail page, so the dialog names the
			// shop type instead of the command failing later.
			if(orderDetailsUrlStr == null){
				UAMessageDialog.openError(super.getActiveWorkbenchWindow().getShell(), 
						"在线查看订单详情", 
						null, 
						"目前不支持在线查看" + order.getShopSource().getShopType().getDesc() + "的订单！");
				return;
			}

			//open order online
			URL url = null;
			try {
				// A badly formed URL string is rethrown as an ExecutionException that carries the
				// offending string.
				url = new URL(orderDetailsUrlStr);
			} catch (MalformedURLException e1) {
				throw new ExecutionException("malformed URL:" + orderDetailsUrlStr, e1);
			}
			
			// The fixed id lets the workbench reuse one browser view for every order opened this
			// way, while the title carries the external order code.
			String browserId = "OrderDetails";
			String browserName = "订单详情 - " + externalOrderCode;
			String tooltip = null;
			try {
				IWebBrowser webBrowser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser(IWorkbenchBrowserSupport.AS_VIEW | IWorkbenchBrowserSupport.NAVIGATION_BAR | IWorkbenchBrowserSupport.LOCATION_BAR, browserId, browserName, tooltip);
				//open order online
				webBrowser.openURL(url);
			} catch (PartInitException e) {
				throw new ExecutionException("error opening browser", e);
			}
			return;
		}
		
		UAMessageDialog.openError(super.getActiveWorkbenchWindow().getShell(), 
				"在线查看订单详情", 
				null, 
				"请选中需要查看的订单，每次仅能选择一个订单！");
	}
}
