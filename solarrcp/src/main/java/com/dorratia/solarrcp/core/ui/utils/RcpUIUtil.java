/*
 * Static helpers for workbench UI code: finding the active shell and part site, copying text to
 * the clipboard, fetching workbench shared images and showing an error dialog built from an
 * IStatus. Each helper reads the workbench or the default Display when called and keeps no state.
 */
package com.dorratia.solarrcp.core.ui.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * 工作台界面的工具方法.
 */
public class RcpUIUtil {
	private RcpUIUtil() {
	}

	/** 当前工作台窗口的 Shell, 没有时为当前活动的 Shell (可能为 null) */
	public static Shell getActiveShell() {
		// This is checked first because PlatformUI.getWorkbench throws IllegalStateException when
		// no workbench is running. The Display fallback covers that case and a workbench with no
		// active window.
		if (PlatformUI.isWorkbenchRunning()) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null) {
				return window.getShell();
			}
		}
		return Display.getDefault().getActiveShell();
	}

	/** 当前活动部件的 site, 没有时为 null */
	public static IWorkbenchPartSite getActivePartSite() {
		// Unlike getActiveShell, this assumes a running workbench. getActiveWorkbenchWindow
		// returns null off the UI thread, and any null step in the chain yields null.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		IWorkbenchPart part = page == null ? null : page.getActivePart();
		return part == null ? null : part.getSite();
	}

	/** 文本复制到系统剪贴板 */
	public static void copyToClipboard(String text) {
		// A new Clipboard is made per call and disposed in finally, releasing its native resources
		// even when setContents throws.
		Clipboard clipboard = new Clipboard(Display.getDefault());
		try {
			clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
		} finally {
			clipboard.dispose();
		}
	}

	/** 工作台共享图片, key 为 ISharedImages 的常量 */
	public static Image getEclipseImage(String key) {
		// Shared images belong to the workbench and must not be disposed by callers.
		return PlatformUI.getWorkbench().getSharedImages().getImage(key);
	}

	public static ImageDescriptor getEclipseImageDescriptor(String key) {
		return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(key);
	}

	/**
	 * 显示错误对话框.
	 * 
	 * @param reason
	 *          详细原因, 显示在详情中
	 * @param e
	 *          异常, 可为 null
	 */
	public static void showException(Shell shell, String pluginId, String title, String message, String reason,
			Throwable e) {
		// When reason is null, the detail text is String.valueOf(e): an IOException with message x
		// gives java.io.IOException: x, and a null e gives null.
		IStatus status = new Status(IStatus.ERROR, pluginId, reason == null ? String.valueOf(e) : reason, e);
		ErrorDialog.openError(shell, title, message, status);
	}
}
