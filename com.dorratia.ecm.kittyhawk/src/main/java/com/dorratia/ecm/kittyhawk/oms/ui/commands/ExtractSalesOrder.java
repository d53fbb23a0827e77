/*
 * Handles the order extraction command. When no shop exists, it shows an error and then opens the
 * shop preference page. Otherwise it opens the order extract view. Both paths build a
 * parameterized command and run it through the handler and command services taken from the active
 * part's site.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.commands;

import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShopService;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.ui.utils.RcpUIUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * 订单提取
 */
public class ExtractSalesOrder extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = HandlerUtil.getActiveShell(event);

		// This relies on an active part being present, because both services come from that part's
		// site.
		final IWorkbenchPartSite site = HandlerUtil
				.getActivePart(event).getSite();
		IHandlerService handlerService = site
				.getService(IHandlerService.class);
		ICommandService commandService = site
				.getService(ICommandService.class);
		final ShopService shopService = (ShopService) BizServiceRegistry
				.get("com.dorratia.ecm.oms.ShopService");
		// Routes the user to shop setup first, since extraction has no shop to work on when the
		// list is empty.
		if (shopService.getShops().isEmpty()) {
			UAMessageDialog.openError(shell, "无可用店铺", null,
					"没有可用的店铺，请先添加店铺");
			Command c = commandService
					.getCommand("com.dorratia.solarrcp.commands.showpreferenceson");
			// Any exception from the parameter lookup or from running the command is shown in an
			// exception dialog instead of being thrown to the caller.
			try {
				IParameter parameter = c
						.getParameter("PreferencePageId");
				Parameterization param = new Parameterization(parameter,
						"com.dorratia.ecm.kittyhawk.ui.preferencePages.Shop");
				ParameterizedCommand myCommand = new ParameterizedCommand(c,
						new Parameterization[] { param });
				handlerService.executeCommand(myCommand, null);
			} catch (Exception e) {
				RcpUIUtil.showException(
						shell,
						"com.dorratia.reporting.templates",
						"程序执行出现异常",
						"程序执行过程中发生异常，未能完成指定操作",
						"可能是由于程序文件被破坏，如果重启或者重装后仍然存在同样的问题，请与我们联系",
						e);
			}
		} else {
			// The standard workbench show-view command, with its view id parameter set to the
			// order extract view.
			Command c = commandService
					.getCommand("org.eclipse.ui.views.showView");
			try {
				IParameter parameter = c
						.getParameter("org.eclipse.ui.views.showView.viewId");
				Parameterization param = new Parameterization(parameter,
						"com.dorratia.ecm.kittyhawk.oms.ui.views.OrderExtractView");
				ParameterizedCommand myCommand = new ParameterizedCommand(c,
						new Parameterization[] { param });
				handlerService.executeCommand(myCommand, null);
			} catch (Exception e) {
				RcpUIUtil.showException(
						shell,
						"com.dorratia.reporting.templates",
						"程序执行出现异常",
						"程序执行过程中发生异常，未能完成指定操作",
						"可能是由于程序文件被破坏，如果重启或者重装后仍然存在同样的问题，请与我们联系",
						e);
			}
		}

		// Returns null on both paths, whether the command succeeded or its exception was shown.
		return null;
	}
}
