/*
 * Tests UAInputDialog through NameDialog, a subclass with one required text field whose listener
 * merges the dialog's hint status with the field's own status. The first test checks how the OK
 * button and the error message follow the field's content after create. The second queues a UI
 * task that fills the field and presses OK, and checks that every multiInputOpen round starts from
 * the same fresh state.
 */
package com.dorratia.base.swt.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorratia.base.swt.dialogs.dialogfields.StringDialogField;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UAInputDialogTest {

	private Shell shell;

	/** 一个必填字段的新增对话框 */
	private static class NameDialog extends UAInputDialog {
		StringDialogField nameField;
		/**
		 * Counts doClearBeforeOpen calls: one create gives 1, and two multiInputOpen rounds give
		 * 2.
		 */
		int clears;

		NameDialog(Shell parent) {
			super(parent, true, false);
		}

		@Override
		protected Control createInputArea(Composite parent) {
			setOKStatus("请输入名称");
			nameField = new StringDialogField(true);
			nameField.setLabelText("名称:");
			// Every field change passes the hint status and the field status to updateStatus
			// together, and their result decides the OK button and the error message.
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

		// Writes through the text control itself, so the change reaches the listener by the
		// control's own path; blanks alone count as empty.
		dialog.nameField.getTextControl(null).setText("   ");
		assertFalse(dialog.ok().isEnabled());
		assertEquals("【名称】不能为空", dialog.getErrorMessage());

		// setTextWithoutUpdate skips the listener, so the button keeps the disabled state from the
		// blank input before it.
		dialog.nameField.setTextWithoutUpdate("x");
		assertEquals("x", dialog.nameField.getText());
		assertFalse("no update without notification", dialog.ok().isEnabled());
		dialog.close();
	}

	/**
	 * Walks the control tree depth first and is true when any Label or Text shows exactly the
	 * given text.
	 */
	private static boolean shows(Control control, String text) {
		if (control instanceof Label && text.equals(((Label) control).getText())
				|| control instanceof Text && text.equals(((Text) control).getText())) {
			return true;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				if (shows(child, text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** 批量新增: 每次打开都和第一次一样, 显示提示, 输入正确之前确定按键不可用 */
	@Test
	public void multiInputOpensAFreshInputEachTime() {
		NameDialog dialog = new NameDialog(shell);
		List<String> seen = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			// The task is queued before the modal open and only runs once the dialog's event loop
			// is running; pressing OK then ends that round with Window.OK.
			Display.getDefault().asyncExec(() -> {
				seen.add(dialog.ok().isEnabled() + " " + shows(dialog.getShell(), "请输入名称") + " "
						+ shows(dialog.getShell(), "*名称:"));
				dialog.nameField.setText("店铺一");
				dialog.ok().notifyListeners(SWT.Selection, new Event());
			});
			assertEquals(Window.OK, dialog.multiInputOpen());
		}
		// Each round saw the OK button disabled, the hint shown and the required label marked with
		// a star.
		assertEquals("[false true true, false true true]", seen.toString());
		assertEquals(2, dialog.clears);
	}
}
