/*
 * Picks the most severe of several statuses and shows a status in the message area of a dialog
 * page or a title area dialog. Error statuses go to the error message, and all others go to the
 * normal message with a warning, information or plain icon. Empty messages are passed as null so
 * the area is cleared.
 */
package com.dorratia.base.swt.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;

/**
 * 状态工具: 取最严重的状态, 并把状态显示到向导页或者标题对话框的消息区。
 */
public class StatusUtil {

	private StatusUtil() {
	}

	/**
	 * 返回最严重的状态; 同样严重时取靠前的那个, 因此把带提示消息的 OK 状态放在首位, 全部正确时显示它的消息。
	 * null 元素被跳过, 没有状态时返回一个 OK 状态。
	 */
	public static IStatus getMostSevere(IStatus[] status) {
		IStatus max = null;
		// The array itself must not be null; only its elements may be.
		for (IStatus curr : status) {
			if (curr == null) {
				continue;
			}
			// The first ERROR wins at once, since nothing ranks above it.
			if (curr.matches(IStatus.ERROR)) {
				return curr;
			}
			// Only a strictly higher severity replaces the current pick, so ties keep the earlier
			// one. [OK "提示", OK, INFO "x"] gives the INFO, while [OK "提示", OK] gives the first.
			if (max == null || curr.getSeverity() > max.getSeverity()) {
				max = curr;
			}
		}
		return max == null ? new StatusInfo() : max;
	}

	/**
	 * 在向导页/首选项页上显示状态。
	 */
	public static void applyStatusToDisplay(DialogPage page, IStatus status) {
		String message = messageOf(status);
		if (status.matches(IStatus.ERROR)) {
			// The normal message is cleared so only the error shows.
			page.setMessage(null);
			page.setErrorMessage(message);
		} else {
			page.setMessage(message, messageType(status));
			page.setErrorMessage(null);
		}
	}

	/**
	 * 在标题对话框的标题区显示状态。
	 */
	public static void applyStatusToDisplay(TitleAreaDialog dialog, IStatus status) {
		String message = messageOf(status);
		if (status.matches(IStatus.ERROR)) {
			dialog.setErrorMessage(message);
		} else {
			// The old error is cleared before the new message is set, so the message becomes
			// visible.
			dialog.setErrorMessage(null);
			dialog.setMessage(message, messageType(status));
		}
	}

	private static String messageOf(IStatus status) {
		String message = status.getMessage();
		return message == null || message.length() == 0 ? null : message;
	}

	private static int messageType(IStatus status) {
		switch (status.getSeverity()) {
		case IStatus.WARNING:
			return IMessageProvider.WARNING;
		case IStatus.INFO:
			return IMessageProvider.INFORMATION;
		default:
			// OK and any other severity show the message without an icon.
			return IMessageProvider.NONE;
		}
	}
}
