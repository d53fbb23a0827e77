/*
 * Adds a retarget action for restoring the default template to the shapes editor action bar, and
 * puts that action first on the toolbar ahead of the inherited entries.
 */
package com.dorratia.reporting.designer.ui.actions;

import com.dorratia.gef.shapes.ShapesEditorActionBarContributor;

import org.eclipse.jface.action.IToolBarManager;

public class ExpressPrintTemplateEditorActionBarContribution extends ShapesEditorActionBarContributor {

	public ExpressPrintTemplateEditorActionBarContribution() {
		super();
	}

	@Override
	protected void buildActions() {
		addRetargetAction(new ResetTemplateRetargetAction());
		super.buildActions();
	}

	@Override
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		// The id is the one given to ResetTemplateRetargetAction, so getAction finds the retarget
		// action registered in buildActions.
		toolBarManager.add(getAction("com.dorratia.reporting.designer.ui.actions.RecoverDefaultTemplateAction"));
		super.contributeToToolBar(toolBarManager);
	}
}
