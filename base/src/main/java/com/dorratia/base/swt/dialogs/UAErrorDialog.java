/*
 * A JFace ErrorDialog whose display mask lets statuses of every severity, not only errors, appear.
 * openError also accepts a plain message instead of a status.
 */
package com.dorratia.base.swt.dialogs;

import com.dorratia.base.swt.ui.StatusInfo;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * 显示 IStatus(含详细信息)的错误对话框。
 */
public class UAErrorDialog extends ErrorDialog {

	public UAErrorDialog(Shell parentShell, String title, String message, IStatus status) {
		// The mask includes OK and INFO, so those statuses are shown as well, not only warnings
		// and errors.
		super(parentShell, title, message, status, IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
	}

	/**
	 * 打开错误对话框。父窗口和消息可以为 null(消息为 null 时显示状态的消息); 状态为 null 时只显示消息。
	 */
	public static int openError(Shell parent, String title, String message, IStatus status) {
		if (status == null) {
			// The message becomes the status text and message is cleared, so the text appears once
			// instead of twice.
			status = new StatusInfo(IStatus.ERROR, message);
			message = null;
		}
		return new UAErrorDialog(parent, title, message, status).open();
	}
}
