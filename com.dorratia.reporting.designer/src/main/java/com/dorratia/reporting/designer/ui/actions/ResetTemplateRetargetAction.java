/*
 * Defines the toolbar retarget action, labelled as restoring the system's initial template, with
 * separate enabled and disabled icons.
 */
package com.dorratia.reporting.designer.ui.actions;

import com.dorratia.reporting.designer.ui.resources.images.PluginImages;

import org.eclipse.ui.actions.RetargetAction;

public class ResetTemplateRetargetAction extends RetargetAction {

	public ResetTemplateRetargetAction() {
		// The id equals the one set in TemplateEditorAction.init, so an editor action registered
		// as the handler under that id is what this entry runs.
		super("com.dorratia.reporting.designer.ui.actions.RecoverDefaultTemplateAction", "恢复为系统初始模板");
		setImageDescriptor(PluginImages.getImageDescriptor("reset-default-template-enable.gif"));
		setDisabledImageDescriptor(PluginImages.getImageDescriptor("reset-default-template-disable.gif"));
	}
}
