/*
 * Command handler that opens the about dialog on the active workbench window's shell, ignores the
 * dialog's return code and returns null.
 */
package com.dorratia.ecm.kittyhawk.ui.commands;

import com.dorratia.ecm.kittyhawk.ui.dialogs.AboutDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class ShowAboutDialog extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		AboutDialog aboutDialog = new AboutDialog(window.getShell());
		aboutDialog.open();
		return null;
	}
}
