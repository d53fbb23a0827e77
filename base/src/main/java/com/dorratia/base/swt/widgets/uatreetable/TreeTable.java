/*
 * Creates an SWT Tree with a visible header inside the parent and wraps it in a TreeTableViewer.
 * The viewer makes one column per field and takes rows from the adapter factory as its content
 * provider. Callers then pass the input through setInput.
 */
package com.dorratia.base.swt.widgets.uatreetable;

import com.dorratia.base.swt.widgets.uatreetable.adapter.FixedTreeTableAdapterFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * Makes a tree with a header and one column per field in the parent, and its
 * {@link TreeTableViewer}; the rows come from the adapter factory. The tree is a direct child of
 * the parent, so layout data goes on getTreeTableViewer().getControl().
 */
public class TreeTable {

	private TreeTableViewer viewer;

	/**
	 * A bordered tree with full-row, multiple selection.
	 */
	public TreeTable(Composite parent, IField<?>[] fields, FixedTreeTableAdapterFactory adapterFactory) {
		// Without SWT.CHECK the rows show no check boxes; use the four-argument constructor to add
		// them.
		this(parent, fields, adapterFactory, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
	}

	public TreeTable(Composite parent, IField<?>[] fields, FixedTreeTableAdapterFactory adapterFactory, int style) {
		Tree tree = new Tree(parent, style);
		tree.setHeaderVisible(true);
		viewer = new TreeTableViewer(tree, fields);
		// The content provider must be set before setInput; the viewer asks it for rows when the
		// input arrives.
		viewer.setContentProvider(adapterFactory);
	}

	public TreeTableViewer getTreeTableViewer() {
		return viewer;
	}

	public void setInput(Object input) {
		viewer.setInput(input);
	}
}
