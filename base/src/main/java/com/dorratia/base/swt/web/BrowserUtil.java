/*
 * Opens a link in an external browser. It uses the workbench browser support first and falls back
 * to the operating system's default program.
 */
package com.dorratia.base.swt.web;

import java.net.URL;

import org.eclipse.swt.program.Program;
import org.eclipse.ui.PlatformUI;

/**
 * 打开网页链接。
 */
public class BrowserUtil {

	private BrowserUtil() {
	}

	/**
	 * 用外部浏览器打开链接: 优先使用工作台的浏览器支持, 工作台不可用或失败时交给系统默认程序。
	 */
	public static void openLinkExternal(String url) {
		try {
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
		} catch (Exception e) {
			Program.launch(url);
		}
	}
}
