/*
 * Runs a command by its ID through the handler service of the given window, so the handler is
 * chosen in that window's context.
 */
package com.dorratia.solarrcp.core.utils;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * 命令执行的工具类.
 */
public class RcpCmdUtil {
	private RcpCmdUtil() {
	}

	/** 在窗口的上下文中执行命令 */
	public static Object executeCommand(String commandId, IWorkbenchWindow window)
			throws ExecutionException, NotDefinedException, NotEnabledException, NotHandledException {
		IHandlerService handlerService = window.getService(IHandlerService.class);
		// The handler gets no triggering event. Its return value is passed back, and an undefined,
		// disabled or unhandled command throws the declared exceptions.
		return handlerService.executeCommand(commandId, null);
	}
}
