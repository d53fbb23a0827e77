/*
 * A composite that stacks an optional toolbar and address field above an SWT Browser in a
 * two-column GridLayout. The style bits LOCATION_BAR and BUTTON_BAR choose what the top row shows.
 * The address field and the browser's location events keep each other in step. Browser status text
 * goes to the status line of the container given with setContainer.
 */
package com.dorratia.solarrcp.core.ui.browser;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * 内嵌的网页浏览器(SWT Browser), 可带地址栏和导航按钮.
 */
public class BrowserViewer extends Composite {
	/** 显示地址栏 */
	public static final int LOCATION_BAR = 1 << 1;

	/** 显示后退/前进/停止/刷新按钮 */
	public static final int BUTTON_BAR = 1 << 2;

	private final Browser browser;

	private Text locationText;

	private IBrowserViewerContainer container;

	public BrowserViewer(Composite parent, int style) {
		// The custom style bits are read only here and are not passed on to the Composite.
		super(parent, SWT.NONE);
		// GridData is set only when the parent uses GridLayout, so the layout data matches the
		// parent's layout.
		if (parent.getLayout() instanceof GridLayout) {
			setLayoutData(new GridData(GridData.FILL_BOTH));
		}
		// Children fill grid cells in creation order, so the toolbar and the address field must be
		// created before the browser to sit above it.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = layout.marginHeight = 0;
		setLayout(layout);
		if ((style & BUTTON_BAR) != 0) {
			createButtons();
		}
		if ((style & LOCATION_BAR) != 0) {
			locationText = new Text(this, SWT.BORDER | SWT.SINGLE);
			// The field spans one column beside the toolbar, or both columns when there is no
			// toolbar.
			locationText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, (style & BUTTON_BAR) != 0 ? 1 : 2, 1));
			// DefaultSelection fires when Enter is pressed in the single-line field.
			locationText.addListener(SWT.DefaultSelection, e -> setURL(locationText.getText()));
		}
		browser = new Browser(this, SWT.NONE);
		// Spanning both columns puts the browser on its own row, even when only the toolbar is
		// shown.
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		browser.addLocationListener(new LocationAdapter() {
			@Override
			public void changed(LocationEvent event) {
				// Only top-level navigations update the address; frame loads arrive with top
				// false.
				if (event.top && locationText != null && !locationText.isDisposed()) {
					locationText.setText(event.location);
				}
			}
		});
		browser.addStatusTextListener(event -> {
			// Status text is dropped until setContainer has been called.
			if (container != null) {
				IStatusLineManager status = container.getActionBars().getStatusLineManager();
				status.setMessage(event.text);
			}
		});
	}

	private void createButtons() {
		ToolBar toolBar = new ToolBar(this, SWT.FLAT);
		// The lambdas read the final browser field only when a button is clicked, which is after
		// the constructor has assigned it.
		addButton(toolBar, "<", "后退", () -> browser.back());
		addButton(toolBar, ">", "前进", () -> browser.forward());
		addButton(toolBar, "x", "停止", () -> browser.stop());
		addButton(toolBar, "\u21bb", "刷新", () -> browser.refresh());
	}

	private void addButton(ToolBar toolBar, String text, String tooltip, Runnable action) {
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setText(text);
		item.setToolTipText(tooltip);
		item.addListener(SWT.Selection, e -> action.run());
	}

	public void setContainer(IBrowserViewerContainer container) {
		this.container = container;
	}

	public Browser getBrowser() {
		return browser;
	}

	/** 打开网址 */
	public void setURL(String url) {
		// The field is set at once here, and set again by the location listener when the page
		// actually changes.
		if (locationText != null) {
			locationText.setText(url);
		}
		browser.setUrl(url);
	}

	@Override
	public boolean setFocus() {
		return browser.setFocus();
	}
}
