/*
 * Command handler that opens a URL in the workbench's built-in browser, shown as a view with
 * navigation and location bars. The url, browserId, name and tooltip command parameters are read
 * from the event. A url that cannot be parsed is rethrown as an ExecutionException. A missing url
 * leaves the URL null and it is still passed to openURL. Failure to create or open the browser is
 * also wrapped in an ExecutionException.
 */
package com.dorratia.ecm.kittyhawk.ui.commands;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * 浏览器命令实现类。
 *
 */
public class OpenBrowser extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		String urlText = event.getParameter("url"); //$NON-NLS-1$
		URL url;
		if (urlText == null) {
			url = null;
		} else {
			try {
				url = new URL(urlText);
			} catch (MalformedURLException e) {
				throw new ExecutionException("malformed URL:" + urlText, e); //$NON-NLS-1$
			}
		}
		// Each of these is null when its parameter is absent, and each is handed unchanged to
		// createBrowser.
		String browserId = event.getParameter("browserId"); //$NON-NLS-1$
		String name = event.getParameter("name"); //$NON-NLS-1$
		String tooltip = event.getParameter("tooltip"); //$NON-NLS-1$

		// 以视图方式打开内置浏览器，带导航栏和地址栏
		int style = IWorkbenchBrowserSupport.AS_VIEW | IWorkbenchBrowserSupport.NAVIGATION_BAR
				| IWorkbenchBrowserSupport.LOCATION_BAR;
		IWebBrowser browser;
		try {
			browser = PlatformUI.getWorkbench().getBrowserSupport()
					.createBrowser(style, browserId, name, tooltip);
			browser.openURL(url);
		} catch (PartInitException e) {
			throw new ExecutionException("error opening browser", e); //$NON-NLS-1$
		}
		return null;
	}

}
