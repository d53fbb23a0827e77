/*
 * Command handler that opens the help page at AppConstants.HELP_URL in the external browser rather
 * than inside the workbench, and then returns null.
 */
package com.dorratia.ecm.kittyhawk.ui.commands;

import com.dorratia.base.swt.web.BrowserUtil;
import com.dorratia.ecm.kittyhawk.AppConstants;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * 帮助文档打开命令实现类。具体打开方式是用外部浏览器打开。
 *
 */
public class HelpCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		BrowserUtil.openLinkExternal(AppConstants.HELP_URL);
		return null;
	}

}
