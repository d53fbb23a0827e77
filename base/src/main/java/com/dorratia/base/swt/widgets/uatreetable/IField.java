/*
 * Describes one column of the tree table for rows of type T. It supplies the header text, tooltip,
 * width data, the cell text and image for a row, and whether and how rows sort by it. The viewer
 * calls these with rows from the content provider.
 */
package com.dorratia.base.swt.widgets.uatreetable;

import org.eclipse.swt.graphics.Image;

/**
 * One column of a {@link TreeTable}: header, cell text and image, width and sorting of the rows
 * of type T.
 */
public interface IField<T> {

	/**
	 * Also used as the column's tooltip by AbstractField.
	 */
	String getColumnHeaderText();

	/**
	 * Text of the cell for the given row.
	 */
	String getValue(T element);

	/**
	 * Image of the cell for the given row, or null.
	 */
	Image getImage(T element);

	ColumnLayoutData getLayoutData();

	/**
	 * A sortable column sorts the rows when its header is clicked.
	 */
	boolean isSortable();

	/**
	 * Orders two rows for this column, like a Comparator.
	 */
	int compare(T e1, T e2);

	/**
	 * When true the column header shows {@link #getTooltipText()}.
	 */
	boolean isShowTooltip();

	String getTooltipText();
}
