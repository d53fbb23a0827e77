/*
 * Opens the new-order wizard, but only when at least one shop exists. execute asks ShopService for
 * the shops. If there are none, it shows an error and then runs the show-preferences command with
 * PreferencePageId set to the shop preference page, so the user can add a shop. Otherwise it
 * creates SalesOrderWizard inside SalesOrderWizardDialog and opens it. updateElement gives the
 * command the add icon.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.commands;

import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShopService;
import com.dorratia.ecm.kittyhawk.oms.ui.wizard.SalesOrderWizardDialog;
import com.dorratia.ecm.kittyhawk.oms.ui.wizard.SalesOrderWizard;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.ui.utils.RcpUIUtil;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.menus.UIElement;

/**
 * 新建订单<br>
 * 
 * 
 */
public class NewSalesOrder extends AbstractHandler implements IElementUpdater {

	public NewSalesOrder() {
		super();
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		IWorkbenchWindow activeWorkbenchWindow = HandlerUtil.getActiveWorkbenchWindow(event);
		ShopService ss = (ShopService) BizServiceRegistry.get("com.dorratia.ecm.oms.ShopService");
		// An empty shop list is the only case that keeps the wizard from opening.
		if ( ss.getShops().size() == 0 ) {
			UAMessageDialog.openError(activeWorkbenchWindow.getShell(), "无可用店铺", null, "没有可用的店铺，请先添加店铺后再增加新的订单");
			
			// 显示店铺维护界面
			IHandlerService hs = activeWorkbenchWindow.getService(IHandlerService.class);
			ICommandService cs = activeWorkbenchWindow.getService(ICommandService.class);
			// The command is fetched by id from the command service. Its PreferencePageId
			// parameter is bound to the shop page, and the command is run through the handler
			// service with no triggering event.
			Command command = cs.getCommand("com.dorratia.solarrcp.commands.showpreferenceson");
			try {
				IParameter parameter = command.getParameter("PreferencePageId");
				Parameterization parm = new Parameterization(parameter, "com.dorratia.ecm.kittyhawk.ui.preferencePages.Shop");
				ParameterizedCommand showPref = new ParameterizedCommand(command, new Parameterization[] { parm });
				hs.executeCommand(showPref, null);
			} catch ( Exception exPara ) {
				RcpUIUtil.showException(activeWorkbenchWindow.getShell(), 
						"com.dorratia.reporting.templates", 
						"程序执行出现异常", 
						"程序执行过程中发生异常，未能完成指定操作", 
						"可能是由于程序文件被破坏，如果重启或者重装后仍然存在同样的问题，请与我们联系", 
						exPara);
			}
			
		} else {
			SalesOrderWizard sow = new SalesOrderWizard();
			SalesOrderWizardDialog dialog = new SalesOrderWizardDialog(activeWorkbenchWindow.getShell(), sow);
			// create builds the dialog's controls before open is called, and the return code of
			// open is not used.
			dialog.create();
			dialog.open();
		}
		return null;
	}

	@SuppressWarnings({"rawtypes", "restriction"})
	@Override
	public void updateElement(UIElement element, Map parameters) {
		element.setIcon(UAUI.getIconImageDescriptor("action-add.png"));
	}

}
