/*
 * Message dialogs that use the program's own button labels. Every static opener builds a dialog
 * with default button 0 and blocks until it is closed. openConfirm passes OK then Cancel, so a
 * return index of 0 means OK.
 */
package com.dorratia.base.swt.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * 使用程序自己的按键文字的消息对话框。父窗口可以为 null。
 */
public class UAMessageDialog extends MessageDialog {

	public UAMessageDialog(Shell parentShell, String title, Image titleImage, String message, int kind,
			String... buttonLabels) {
		// The 0 makes the first label the default button.
		super(parentShell, title, titleImage, message, kind, 0, buttonLabels);
	}

	private static int open(int kind, Shell parent, String title, Image titleImage, String message,
			String... buttonLabels) {
		// Returns the index of the pressed button label.
		return new UAMessageDialog(parent, title, titleImage, message, kind, buttonLabels).open();
	}

	public static void openInformation(Shell parent, String title, String message) {
		openInformation(parent, title, null, message);
	}

	public static void openInformation(Shell parent, String title, Image titleImage, String message) {
		// Information, warning and error dialogs each have only the OK label.
		open(INFORMATION, parent, title, titleImage, message, IUADialogConstants.OK_LABEL);
	}

	public static void openWarning(Shell parent, String title, String message) {
		openWarning(parent, title, null, message);
	}

	public static void openWarning(Shell parent, String title, Image titleImage, String message) {
		open(WARNING, parent, title, titleImage, message, IUADialogConstants.OK_LABEL);
	}

	public static void openError(Shell parent, String title, String message) {
		openError(parent, title, null, message);
	}

	public static void openError(Shell parent, String title, Image titleImage, String message) {
		open(ERROR, parent, title, titleImage, message, IUADialogConstants.OK_LABEL);
	}

	/**
	 * 确认对话框。
	 * 
	 * @return 按下"确定"时返回 true
	 */
	public static boolean openConfirm(Shell parent, String title, Image titleImage, String message) {
		// OK is label index 0; Cancel (index 1), or any other return code such as closing the
		// window, gives false.
		return open(CONFIRM, parent, title, titleImage, message, IUADialogConstants.OK_LABEL,
				IUADialogConstants.CANCEL_LABEL) == 0;
	}
}
