/*
 * A plain WizardDialog subclass.
 */
package com.dorratia.base.swt.dialogs;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * 程序使用的向导对话框。
 */
public class UAWizardDialog extends WizardDialog {

	public UAWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}
}
