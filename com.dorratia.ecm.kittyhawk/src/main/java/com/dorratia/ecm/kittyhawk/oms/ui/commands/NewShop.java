/*
 * Opens the new-shop wizard in a dialog. Before opening, it counts the existing shops and tells
 * NewShopWizard whether this will be the first shop, which is true exactly when ShopService
 * returns an empty list.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.commands;

import com.dorratia.base.swt.dialogs.UAWizardDialog;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShopService;
import com.dorratia.ecm.kittyhawk.oms.ui.wizard.NewShopWizard;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class NewShop extends AbstractHandler {

	public NewShop() {
		super();
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		IWorkbenchWindow activeWorkbenchWindow = HandlerUtil.getActiveWorkbenchWindow(event);
		ShopService ss = (ShopService)BizServiceRegistry.get("com.dorratia.ecm.oms.ShopService");
		boolean isFirstShop = ss.getShops().size() == 0;
		NewShopWizard wizard = new NewShopWizard(isFirstShop);
		
		UAWizardDialog wd = new UAWizardDialog(activeWorkbenchWindow.getShell(), wizard);
		// Nothing is done here with the dialog's return code.
		wd.open();
		
		return null;
	}

}
