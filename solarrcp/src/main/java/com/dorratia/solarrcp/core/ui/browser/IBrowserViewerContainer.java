/*
 * Supplies the action bars whose status line shows the browser's status text.
 */
package com.dorratia.solarrcp.core.ui.browser;

import org.eclipse.ui.IActionBars;

/**
 * BrowserViewer 的容器(如视图), 提供显示浏览器状态信息的状态栏.
 */
public interface IBrowserViewerContainer {
	IActionBars getActionBars();
}
