/*
 * Opens the express waybill print dialog for the orders selected in the order list. It first
 * resolves the template named by the command parameter, then checks the selection. A missing
 * template is therefore reported before an empty selection.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.commands;

import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.oms.ui.orderdialog.ExpressPrintDialog;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;
import com.dorratia.reporting.templates.IReportingTemplate;
import com.dorratia.reporting.templates.ReportingTemplateManager;
import com.dorratia.reporting.templates.TemplateType;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;

public class ExpressPrint extends AbstractSalesOrderProcessingHandler {

	@Override
	protected void doProcess(ExecutionEvent event) throws ExecutionException {
		String templateCode = event
				.getParameter("oms.commandParameter.ExpressPrintTemplateCode");
		IReportingTemplate template = null;
		// "default" is matched ignoring case and is swapped for the code stored in preferences,
		// which falls back to et_sto_000017 when nothing is set. Any other value is used directly
		// as a template code, as the menu items built by ExpressPrintCommandsFactory supply.
		if (StringUtil.equalsIgnoreCase("default", templateCode)) {
			IPreferencesService prefsService = Platform.getPreferencesService();
			templateCode = prefsService.getString("com.dorratia.reporting.templates.ui",
					"defaultExpressTemplate",
					"et_sto_000017",
					null);
			template = ReportingTemplateManager.findTemplate(templateCode,
					TemplateType.EXPRESS);
		} else {
			template = ReportingTemplateManager.findTemplate(templateCode,
					TemplateType.EXPRESS);
		}

		// The message shows the resolved code, so for "default" it names the code read from
		// preferences.
		if (template == null) {
			UAMessageDialog.openError(
					getActiveWorkbenchWindow().getShell(), "打印快递单",
					ImageManager.getSmallIcon("express-print.png"),
					"加载快递单模板【"
							+ templateCode
							+ "】失败，请重新配置或重新安装后，再次尝试。");
			return;
		}

		List orders = getSelectedOrders();
		// A null selection and an empty selection are treated alike.
		if (orders == null || orders.size() == 0) {
			UAMessageDialog.openError(
					getActiveWorkbenchWindow().getShell(), "打印快递单",
					ImageManager.getSmallIcon("express-print.png"),
					"未选中任何订单，请先选择需要打印的订单！");
			return;
		}
		new ExpressPrintDialog(getActiveWorkbenchWindow().getShell(), orders, template).open();
	}
}
