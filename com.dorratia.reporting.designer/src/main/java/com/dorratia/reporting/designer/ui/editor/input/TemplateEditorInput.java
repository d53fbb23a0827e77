/*
 * Wraps the express template that one editor edits. The wrapped template can be replaced after a
 * save or a recovery, while equality and hash stay tied to the code, so the workbench still
 * matches the editor that is already open.
 */
package com.dorratia.reporting.designer.ui.editor.input;

import com.dorratia.reporting.designer.ui.resources.images.PluginImages;
import com.dorratia.reporting.templates.express.model.ExpressPrintTemplate;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input of an express template. Inputs of the same template code are equal, so opening a
 * template twice shows the editor already open.
 */
public class TemplateEditorInput implements IEditorInput {

	private ExpressPrintTemplate template;

	public TemplateEditorInput(ExpressPrintTemplate template) {
		this.template = template;
	}

	public ExpressPrintTemplate getTemplate() {
		return template;
	}

	/**
	 * Replaces the template, e.g. by the copy a save made or the built-in one a recovery gave.
	 */
	public void setTemplate(ExpressPrintTemplate template) {
		this.template = template;
	}

	@Override
	public boolean exists() {
		// Returning false keeps the workbench from listing this input among recently opened
		// editors.
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return PluginImages.getImageDescriptor("express-waybill.png");
	}

	@Override
	public String getName() {
		return template.getDisplayName() == null ? template.getCode() : template.getDisplayName();
	}

	@Override
	public IPersistableElement getPersistable() {
		// With no persistable element, the editor is not restored when the workbench restarts.
		return null;
	}

	@Override
	public String getToolTipText() {
		// For example, a template with no display name shows its code twice, as "code (code)".
		return getName() + " (" + template.getCode() + ")";
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		// Inputs holding different template objects with the same code are equal, such as the
		// built-in template and its saved copy.
		return obj instanceof TemplateEditorInput
				&& template.getCode().equals(((TemplateEditorInput) obj).getTemplate().getCode());
	}

	@Override
	public int hashCode() {
		return template.getCode().hashCode();
	}
}
