/*
 * A checkbox tree viewer that builds one column per field in field order. A nested label provider
 * reads each cell's text and image from the field at the same index. Clicking a sortable header
 * installs or reuses one TreeTableSorter and marks the sorted column and direction in the tree
 * header.
 */
package com.dorratia.base.swt.widgets.uatreetable;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * A tree viewer with one column per {@link IField}; cells show the field's value and image. The
 * header of a sortable field sorts the rows by it. On a tree made with SWT.CHECK the rows can be
 * checked.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class TreeTableViewer extends CheckboxTreeViewer {

	private IField[] fields;
	private TreeColumn[] columns;

	public TreeTableViewer(Tree tree, IField<?>[] fields) {
		super(tree);
		this.fields = fields;
		// columns[i] and fields[i] describe the same column; showSortColumn and the label provider
		// rely on this pairing.
		this.columns = new TreeColumn[fields.length];
		for (int i = 0; i < fields.length; i++) {
			columns[i] = createColumn(tree, fields[i]);
		}
		setLabelProvider(new FieldLabelProvider());
	}

	private TreeColumn createColumn(Tree tree, final IField field) {
		TreeColumn column = new TreeColumn(tree, SWT.LEFT);
		column.setText(field.getColumnHeaderText());
		ColumnLayoutData layoutData = field.getLayoutData();
		column.setWidth(layoutData.getWidth());
		column.setResizable(layoutData.isResizable());
		// Without this flag the column gets no tooltip even when the field provides text.
		if (field.isShowTooltip()) {
			column.setToolTipText(field.getTooltipText());
		}
		if (field.isSortable()) {
			column.addListener(SWT.Selection, e -> sortBy(field));
		}
		return column;
	}

	/**
	 * Sorts the rows with the given sorter and marks its column in the header.
	 */
	public void setTreeTableSorter(TreeTableSorter sorter) {
		if (getComparator() == sorter) {
			// setComparator refreshes only for another sorter
			refresh();
		}
		// The comparator must be set before the sort column is shown, since the header marks what
		// the comparator sorts by.
		setComparator(sorter);
		showSortColumn(sorter);
	}

	// the sort column's header turns the direction round, another header sorts ascending by it
	private void sortBy(IField field) {
		// An existing TreeTableSorter is reused and only its field and direction change.
		TreeTableSorter sorter = getComparator() instanceof TreeTableSorter ? (TreeTableSorter) getComparator()
				: new TreeTableSorter(field);
		// The first click on a header turns the descending new sorter ascending, the same as
		// clicking another header. A second click on the same header flips it to descending.
		sorter.sortBy(field, sorter.getField() == field ? !sorter.isAscending() : true);
		setTreeTableSorter(sorter);
	}

	private void showSortColumn(TreeTableSorter sorter) {
		Tree tree = getTree();
		for (int i = 0; i < fields.length; i++) {
			// Fields are matched by identity.
			if (fields[i] == sorter.getField()) {
				tree.setSortColumn(columns[i]);
				tree.setSortDirection(sorter.isAscending() ? SWT.UP : SWT.DOWN);
				return;
			}
		}
		// A sorter whose field is not one of this viewer's columns leaves no column marked.
		tree.setSortColumn(null);
	}

	private class FieldLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			// columnIndex follows the creation order of the columns, so it indexes fields
			// directly.
			return fields[columnIndex].getImage(element);
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			String value = fields[columnIndex].getValue(element);
			return value == null ? "" : value;
		}
	}
}
