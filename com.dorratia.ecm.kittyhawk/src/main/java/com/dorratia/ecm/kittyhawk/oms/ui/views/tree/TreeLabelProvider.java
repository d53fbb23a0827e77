/*
 * Labels FilterNode elements for a tree viewer: the text is the node's label, and the icon is the
 * folder image for nodes with children and the filter image for leaves, both fetched through
 * UAUI.getIcon. Other elements get empty text and no image.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.views.tree;

import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.ecm.kittyhawk.oms.ui.FilterNode;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class TreeLabelProvider implements ILabelProvider {

	@Override
	public Image getImage(Object element) {
		if (element instanceof FilterNode) {
			FilterNode node = (FilterNode) element;
			if (node.hasChildren()) {
				return UAUI.getIcon("folder-open.png");
			} else {
				return UAUI.getIcon("filter.gif");
			}
		}
		return null;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof FilterNode) {
			return ((FilterNode) element).getLabel();
		}
		return "";
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// False means no property change ever requires relabelling.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}
}
