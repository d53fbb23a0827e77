/*
 * A viewer comparator that orders rows by one field's compare method and negates the result for
 * descending order. The viewer swaps the field and direction through sortBy when a header is
 * clicked, reusing the same sorter.
 */
package com.dorratia.base.swt.widgets.uatreetable;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sorts the rows of a {@link TreeTableViewer} by one field, ascending or descending. A new sorter
 * sorts descending, so a date column shows the newest rows first; clicking the sort column's
 * header turns the direction round, clicking another sortable header sorts by that field.
 */
public class TreeTableSorter extends ViewerComparator {

	private IField<?> field;
	/**
	 * A sorter starts descending, but a header click through the viewer first sets it ascending.
	 */
	private boolean ascending = false;

	public TreeTableSorter(IField<?> field) {
		this.field = field;
	}

	IField<?> getField() {
		return field;
	}

	boolean isAscending() {
		return ascending;
	}

	void sortBy(IField<?> field, boolean ascending) {
		this.field = field;
		this.ascending = ascending;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		// The field's row type is unknown here, so the raw cast passes the viewer's elements
		// straight to it.
		int result = ((IField) field).compare(e1, e2);
		// If the field ranks e1 first (-1), descending order returns 1 and puts e2 first.
		return ascending ? result : -result;
	}
}
