/*
 * Acts as the tree's content provider by forwarding every question to one DefaultTreeTableAdapter.
 * getAdapter ignores the element, so the input and all rows share that adapter. A subclass can
 * override getAdapter to pick adapters per element.
 */
package com.dorratia.base.swt.widgets.uatreetable.adapter;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Hands out one and the same adapter for every row, and serves as the tree's content provider.
 */
public class FixedTreeTableAdapterFactory implements ITreeContentProvider {

	private DefaultTreeTableAdapter adapter;

	public FixedTreeTableAdapterFactory(DefaultTreeTableAdapter adapter) {
		this.adapter = adapter;
	}

	public DefaultTreeTableAdapter getAdapter(Object element) {
		return adapter;
	}

	@Override
	public Object[] getElements(Object input) {
		// Both the input and each row go through getAdapter, so an override of it affects
		// top-level rows as well as children.
		return getAdapter(input).getElements(input);
	}

	@Override
	public Object[] getChildren(Object element) {
		return getAdapter(element).getChildren(element);
	}

	@Override
	public Object getParent(Object element) {
		return getAdapter(element).getParent(element);
	}

	@Override
	public boolean hasChildren(Object element) {
		return getAdapter(element).hasChildren(element);
	}
}
