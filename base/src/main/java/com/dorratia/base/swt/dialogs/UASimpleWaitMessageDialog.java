/*
 * A button-less, non-blocking message window. open returns at once after forcing a paint, so the
 * window is visible while the caller does long work on the UI thread, and the caller must close it
 * afterwards.
 */
package com.dorratia.base.swt.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * 没有按键的"请稍候"消息窗口: open 不阻塞并立即画出窗口, 调用者在界面线程中完成耗时操作后 close。
 */
public class UASimpleWaitMessageDialog extends MessageDialog {

	private final Image image;

	/**
	 * @param image 消息旁的图片, 为 null 时使用默认的信息图标
	 */
	public UASimpleWaitMessageDialog(Shell parentShell, String title, Image image, String message) {
		// An empty label array gives the dialog no buttons.
		super(parentShell, title, null, message, INFORMATION, 0, new String[0]);
		this.image = image;
		// open returns immediately instead of running an event loop.
		setBlockOnOpen(false);
	}

	/**
	 * 创建并打开等待窗口。
	 */
	public static UASimpleWaitMessageDialog open(Shell parentShell, String title, Image image, String message) {
		UASimpleWaitMessageDialog dialog = new UASimpleWaitMessageDialog(parentShell, title, image, message);
		dialog.open();
		return dialog;
	}

	@Override
	public int open() {
		int code = super.open();
		// Paints now, because the caller's work on the UI thread keeps the event loop from
		// painting.
		getShell().update();
		return code;
	}

	@Override
	public Image getImage() {
		// Falls back to the standard information image when none was given.
		return image != null ? image : super.getImage();
	}
}
