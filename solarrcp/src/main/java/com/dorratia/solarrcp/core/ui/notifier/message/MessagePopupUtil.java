/*
 * Builds an always-on-top tool shell with an icon, a title and a wrapped message. It sizes the
 * shell to a fixed width, places it at the bottom-right of the primary monitor and schedules its
 * disposal. A click on any part closes it early. The timer checks isDisposed first, so a popup
 * already closed by a click is not disposed twice.
 */
package com.dorratia.solarrcp.core.ui.notifier.message;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 在屏幕右下角弹出消息, 点击或数秒后自动关闭. 须在UI线程中调用.
 */
public class MessagePopupUtil {
	/** 弹出窗口显示的毫秒数 */
	public static final int DISPLAY_TIME = 8000;

	private static final int WIDTH = 320;

	private MessagePopupUtil() {
	}

	/** 弹出显示消息, 返回弹出窗口 */
	public static Shell showPopup(MessageStatus status) {
		Display display = Display.getCurrent();
		final Shell popup = new Shell(display, SWT.ON_TOP | SWT.TOOL | SWT.BORDER);
		// A null title shows as an empty string, and the title label below reuses this normalised
		// text.
		popup.setText(status.getTitle() == null ? "" : status.getTitle());
		popup.setLayout(new GridLayout(2, false));
		Label icon = new Label(popup, SWT.NONE);
		icon.setImage(getImage(display, status.getSeverity()));
		Label title = new Label(popup, SWT.WRAP);
		title.setFont(JFaceResources.getBannerFont());
		title.setText(popup.getText());
		title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Label message = new Label(popup, SWT.WRAP);
		message.setText(status.getMessage());
		message.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		// The width hint of 320 fixes the width, and the height grows to fit the wrapped text.
		Point size = popup.computeSize(WIDTH, SWT.DEFAULT);
		Rectangle area = display.getPrimaryMonitor().getClientArea();
		// The client area excludes taskbars. For an area at 0,0 of 1920 by 1040 and a size of 320
		// by 120, the popup goes to x 1590, y 910, leaving a 10 pixel margin.
		popup.setBounds(area.x + area.width - size.x - 10, area.y + area.height - size.y - 10, size.x, size.y);

		Listener close = e -> popup.dispose();
		// SWT does not pass mouse events from a child up to its parent, so each label needs the
		// listener as well as the shell.
		for (org.eclipse.swt.widgets.Control c : popup.getChildren()) {
			c.addListener(SWT.MouseUp, close);
		}
		popup.addListener(SWT.MouseUp, close);
		popup.setVisible(true);
		display.timerExec(DISPLAY_TIME, () -> {
			if (!popup.isDisposed()) {
				popup.dispose();
			}
		});
		return popup;
	}

	private static Image getImage(Display display, int severity) {
		switch (severity) {
		case IStatus.ERROR:
		case IStatus.CANCEL:
			// Cancel shares the error icon, while OK, INFO and unknown severities get the
			// information icon. System images belong to the Display and must not be disposed.
			return display.getSystemImage(SWT.ICON_ERROR);
		case IStatus.WARNING:
			return display.getSystemImage(SWT.ICON_WARNING);
		default:
			return display.getSystemImage(SWT.ICON_INFORMATION);
		}
	}
}
