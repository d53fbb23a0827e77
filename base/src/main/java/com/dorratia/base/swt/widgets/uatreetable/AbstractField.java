/*
 * Default behaviour for table columns, so subclasses only need to supply a header and usually
 * override getValue. Sorting compares cell texts with the locale collator. Tooltips are off, and
 * the tooltip text is the header text.
 */
package com.dorratia.base.swt.widgets.uatreetable;

import java.text.Collator;

import org.eclipse.swt.graphics.Image;

/**
 * Base of the table columns: text from toString, no image, 100 pixels wide, not sortable, and
 * rows compared by their cell text.
 */
public abstract class AbstractField<T> implements IField<T> {

	private boolean sortable = false;

	@Override
	public String getValue(T element) {
		// Subclasses override this to pick the row's property; a null row shows "".
		return element == null ? "" : element.toString();
	}

	@Override
	public Image getImage(T element) {
		return null;
	}

	@Override
	public ColumnLayoutData getLayoutData() {
		// A new object on each call, so callers may not rely on sharing it.
		return new ColumnLayoutData(ColumnLayoutData.RESIZABLE, 100);
	}

	@Override
	public boolean isSortable() {
		return sortable;
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

	/**
	 * Compares the cell texts with the default locale's collator; a null text counts as "".
	 */
	@Override
	public int compare(T e1, T e2) {
		String s1 = getValue(e1);
		String s2 = getValue(e2);
		// The collator orders text by the default locale's rules rather than by char codes. A
		// subclass getValue that returns null is treated as "".
		return Collator.getInstance().compare(s1 == null ? "" : s1, s2 == null ? "" : s2);
	}

	@Override
	public boolean isShowTooltip() {
		return false;
	}

	@Override
	public String getTooltipText() {
		return getColumnHeaderText();
	}
}
