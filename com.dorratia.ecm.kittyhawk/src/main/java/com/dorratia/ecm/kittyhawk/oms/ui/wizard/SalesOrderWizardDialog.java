/*
 * Opens any wizard in the base dialog type, adding nothing beyond passing shell and wizard
 * through.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.wizard;

import com.dorratia.base.swt.dialogs.UAWizardDialog;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

public class SalesOrderWizardDialog extends UAWizardDialog{

	public SalesOrderWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

}
