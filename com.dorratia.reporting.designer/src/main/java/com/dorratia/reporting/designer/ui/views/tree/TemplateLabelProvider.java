/*
 * Label provider for the template tree. Items get their label, plus a waybill icon when their type
 * is express. Groups get their label and an open-folder icon from the shared UAUI icons. Listener
 * registration is ignored, and no property change causes a relabel.
 */
package com.dorratia.reporting.designer.ui.views.tree;

import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.reporting.designer.model.TemplateGroup;
import com.dorratia.reporting.designer.model.TemplateItem;
import com.dorratia.reporting.designer.ui.resources.images.PluginImages;
import com.dorratia.reporting.templates.TemplateType;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class TemplateLabelProvider implements ILabelProvider {

	public TemplateLabelProvider() {
		super();
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {

	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof TemplateItem) {
			TemplateType type = ((TemplateItem) element).getType();
			if (TemplateType.EXPRESS == type) {
				// Items of any other type fall through to null and so show no icon.
				return PluginImages.getImage("express-waybill.png");
			}
		} else if (element instanceof TemplateGroup) {
			return UAUI.getIcon("folder-open.png");
		}
		return null;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof TemplateItem) {
			return ((TemplateItem) element).getLabel();
		} else if (element instanceof TemplateGroup) {
			return ((TemplateGroup) element).getLabel();
		}
		// Elements that are neither items nor groups get an empty label instead of null.
		return "";
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {

		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {

	}

}
