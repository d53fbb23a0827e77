/*
 * A UATextInputDialog with a multi-line text box and no validator, so any text can be confirmed.
 */
package com.dorratia.base.swt.dialogs;

import org.eclipse.swt.widgets.Shell;

/**
 * 输入多行文本的对话框。
 */
public class UAMultiTextInputDialog extends UATextInputDialog {

	public UAMultiTextInputDialog(Shell parentShell, String shellTitle, String title, String message,
			String initialValue) {
		// A null validator means OK is never disabled.
		super(parentShell, shellTitle, title, message, initialValue, null, true);
	}
}
