/*
 * Supplies the perspective factory for template design, whose initial layout adds nothing to the
 * page.
 */
package com.dorratia.reporting.designer.ui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class TemplateDesignPerspective implements IPerspectiveFactory {

	public TemplateDesignPerspective() {
		super();
	}

	@Override
	public void createInitialLayout(IPageLayout layout) {
	}
}
