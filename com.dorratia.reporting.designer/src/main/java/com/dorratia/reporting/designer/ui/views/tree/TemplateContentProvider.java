/*
 * Tree content provider for the template list. A collection input supplies the top-level elements,
 * each template group supplies its items as children, and each item reports its group as parent.
 * Other element types have no children and no parent, and the dispose and input-change callbacks
 * do nothing.
 */
package com.dorratia.reporting.designer.ui.views.tree;

import com.dorratia.reporting.designer.model.TemplateGroup;
import com.dorratia.reporting.designer.model.TemplateItem;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TemplateContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof TemplateGroup) {
			List<?> items = ((TemplateGroup) parentElement).getItems();
			// A group whose item list is null shows no children instead of failing.
			if (items != null)
				return items.toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof TemplateItem) {
			return ((TemplateItem) element).getGroup();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof TemplateGroup) {
			// Whether a group can be expanded comes from isEmpty, not from the item list read in
			// getChildren.
			if (((TemplateGroup) element).isEmpty()) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Collection<?>) {
			return ((Collection<?>) inputElement).toArray();
		}
		return new Object[0];
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
