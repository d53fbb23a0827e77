package com.dorratia.base.swt.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorratia.base.swt.dialogs.dialogfields.StringDialogField;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UAInputDialogTest {

	private Shell shell;

	/** 一个必填字段的新增对话框 */
	private static class NameDialog extends UAInputDialog {
		StringDialogField nameField = new StringDialogField(true);
		int clears;

		NameDialog(Shell parent) {
			super(parent, true, false);
		}

		@Override
		protected Control createInputArea(Composite parent) {
			setOKStatus("请输入名称");
			nameField.setLabelText("名称:");
			nameField.setDialogFieldListener(f -> updateStatus(new IStatus[] { getOKStatus(), nameField.getFieldStatus() }));
			nameField.doFillIntoGrid(parent, 2, true);
			return parent;
		}

		Button ok() {
			return getButton(IDialogConstants.OK_ID);
		}

		@Override
		protected void doClearBeforeOpen() {
			clears++;
		}
	}

	@Before
	public void setUp() {
		shell = new Shell(Display.getDefault());
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	@Test
	public void newDialogRefusesEmptyRequiredField() {
		NameDialog dialog = new NameDialog(shell);
		dialog.create();
		assertEquals(1, dialog.clears);
		assertFalse(dialog.ok().isEnabled());
		assertEquals(IUADialogConstants.OK_LABEL, dialog.ok().getText());

		dialog.nameField.setText("店铺一");
		assertTrue(dialog.ok().isEnabled());
		assertNull(dialog.getErrorMessage());

		dialog.nameField.getTextControl(null).setText("   ");
		assertFalse(dialog.ok().isEnabled());
		assertEquals("【名称】不能为空", dialog.getErrorMessage());

		dialog.nameField.setTextWithoutUpdate("x");
		assertEquals("x", dialog.nameField.getText());
		assertFalse("no update without notification", dialog.ok().isEnabled());
		dialog.close();
	}
}
