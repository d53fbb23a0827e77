/*
 * A progress dialog with a chosen title and message image. The title is stored so that
 * configureShell applies it to every shell created by a later run.
 */
package com.dorratia.base.swt.dialogs;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * 进度对话框, 可以指定窗口标题和消息旁的图片。同一个对话框可以先后多次 run。
 */
public class UAProgressMonitorDialog extends ProgressMonitorDialog {

	private final Image image;
	/**
	 * Kept because each run may create a new shell, which configureShell titles from this field.
	 */
	private String title;

	/**
	 * @param image 消息旁的图片, 为 null 时使用默认的信息图标
	 */
	public UAProgressMonitorDialog(Shell parent, Image image) {
		super(parent);
		this.image = image;
	}

	/**
	 * 设置窗口标题, 对之后的 run 同样有效。
	 */
	public void setTitle(String title) {
		this.title = title;
		Shell shell = getShell();
		// The shell exists only while the dialog is open; otherwise the title waits for
		// configureShell.
		if (title != null && shell != null && !shell.isDisposed()) {
			shell.setText(title);
		}
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	@Override
	protected Image getImage() {
		// Falls back to the standard image when none was given.
		return image != null ? image : super.getImage();
	}
}
