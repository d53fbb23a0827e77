/*
 * Supplies rows for a flat tree table. An array or a Collection input gives its members as
 * top-level rows, any other input gives none, and no row has children or a parent.
 */
package com.dorratia.base.swt.widgets.uatreetable.adapter;

import java.util.Collection;

/**
 * Gives the rows of a {@link com.dorratia.base.swt.widgets.uatreetable.TreeTable}: the input's
 * members (an array or a Collection) as top-level rows without children.
 */
public class DefaultTreeTableAdapter {

	private static final Object[] NONE = new Object[0];

	/**
	 * The top-level rows of the input; any other input gives no rows.
	 */
	public Object[] getElements(Object input) {
		if (input instanceof Object[]) {
			// The array itself is returned, not a copy.
			return (Object[]) input;
		}
		if (input instanceof Collection) {
			// A Collection is copied into a new array when asked.
			return ((Collection<?>) input).toArray();
		}
		return NONE;
	}

	public Object[] getChildren(Object element) {
		return NONE;
	}

	public boolean hasChildren(Object element) {
		// Derived from getChildren, so a subclass that overrides only getChildren keeps the two
		// consistent.
		return getChildren(element).length > 0;
	}

	public Object getParent(Object element) {
		return null;
	}
}
