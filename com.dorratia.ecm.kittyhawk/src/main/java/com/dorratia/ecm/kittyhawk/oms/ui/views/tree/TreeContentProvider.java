/*
 * Gives a JFace tree viewer its structure: a Collection input becomes the root elements in its
 * iteration order, and each FilterNode then supplies its own children, parent and hasChildren
 * answer. Any other element is a leaf with no parent, and input that is not a collection yields an
 * empty tree rather than null. No state is kept, so dispose and inputChanged do nothing.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.views.tree;

import com.dorratia.ecm.kittyhawk.oms.ui.FilterNode;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TreeContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof FilterNode) {
			FilterNode node = (FilterNode) parentElement;
			return node.getChildren();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof FilterNode) {
			FilterNode node = (FilterNode) element;
			return node.getParent();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof FilterNode) {
			FilterNode node = (FilterNode) element;
			return node.hasChildren();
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
