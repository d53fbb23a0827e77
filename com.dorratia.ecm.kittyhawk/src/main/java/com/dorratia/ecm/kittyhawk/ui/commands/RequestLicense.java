/*
 * Command handler for requesting a license. It builds a RegistrationWizard and wraps it in a
 * UAWizardDialog on the active window's shell. The dialog is created and then opened, and its
 * return code is ignored.
 */
package com.dorratia.ecm.kittyhawk.ui.commands;

import com.dorratia.base.swt.dialogs.UAWizardDialog;
import com.dorratia.ecm.kittyhawk.ui.registration.RegistrationWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class RequestLicense extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);

		RegistrationWizard wizard = new RegistrationWizard();
		UAWizardDialog wizardDialog = new UAWizardDialog(window.getShell(), wizard);
		wizardDialog.create();

		wizardDialog.open();

		return null;
	}
}
