/*
 * Builds a JFace structured viewer whose rows are SWT composites stacked in a scrolled area,
 * rather than table items. Setting the input or refreshing the root rebuilds every row through
 * createItems, which asks the subclass for each sorted element and wires a mouse-down listener to
 * handleClick. The selected row lives in selectedItem. paintItems turns selectedItem into row
 * colours, and the get/setSelection pair that StructuredViewer calls reads and writes the same
 * field. Each row keeps its element as widget data, which doFindItem searches to map an element
 * back to its row.
 */
package com.dorratia.base.swt.widgets.ulist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

/**
 * A scrolled vertical list with one {@link AbstractControlListItem} per element of the input, in
 * the order of the viewer's comparator. A click selects one row; the selection is the row's
 * element. An empty list shows the subclass's "no entry" area instead.
 */
public abstract class AbstractControlListViewer extends StructuredViewer {

	private ScrolledComposite scrolled;
	private Composite content;
	/**
	 * Holds only the rows that doCreateItem returned non-null, in sorted order; a row's index here
	 * decides its alternating colour and the order selectNext walks.
	 */
	private List<AbstractControlListItem> items = new ArrayList<AbstractControlListItem>();
	/**
	 * Always null or one of the rows in items; createItems resets it to null on every rebuild.
	 */
	private AbstractControlListItem selectedItem;
	private boolean alternateColor = true;

	/**
	 * @param style SWT.BORDER, SWT.H_SCROLL and SWT.V_SCROLL apply to the scrolled area
	 */
	public AbstractControlListViewer(Composite parent, int style) {
		// Masks the style so that only the border and scroll bits reach the scrolled composite;
		// for example, SWT.SINGLE | SWT.V_SCROLL passes on only V_SCROLL.
		scrolled = new ScrolledComposite(parent, style & (SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL));
		// Expanding both ways makes the content fill the viewport, and the minimum size set in
		// updateLayout then decides when scroll bars appear.
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		content = new Composite(scrolled, SWT.NONE);
		content.setBackground(content.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		// The vertical spacing of 1 leaves a one-pixel line of the content background between
		// rows.
		GridLayoutFactory.fillDefaults().spacing(0, 1).applyTo(content);
		scrolled.setContent(content);
		// Hands the scrolled control to StructuredViewer so the base class attaches its own
		// handling to it.
		hookControl(scrolled);
	}

	/**
	 * Creates the row for an element, or returns null to leave the element out.
	 */
	protected abstract AbstractControlListItem doCreateItem(Composite parent, Object element);

	/**
	 * Creates what an empty list shows.
	 */
	protected abstract Composite doCreateNoEntryArea(Composite parent);

	/**
	 * Whether every second row gets a darker background; on by default.
	 */
	public void alternateColor(boolean alternate) {
		this.alternateColor = alternate;
		paintItems();
	}

	@Override
	public Control getControl() {
		return scrolled;
	}

	/**
	 * Selects the row after the selected one (the first row when none is selected) and returns
	 * its element; returns null and keeps the selection when there is no such row.
	 */
	public Object selectNext() {
		Object next = getNextToSelection();
		if (next != null) {
			setSelection(new StructuredSelection(next), true);
		}
		return next;
	}

	/**
	 * The element of the row after the selected one (of the first row when none is selected), or
	 * null.
	 */
	public Object getNextToSelection() {
		// indexOf gives -1 when nothing is selected, so the index becomes 0, the first row; with 3
		// rows and the last one selected, the index is 3 and the result is null.
		int index = items.indexOf(selectedItem) + 1;
		return index < items.size() ? items.get(index).getData() : null;
	}

	/**
	 * A new input starts with no row selected, as its callers expect.
	 */
	@Override
	protected void inputChanged(Object input, Object oldInput) {
		// Goes straight to internalRefresh with the root, and createItems clears selectedItem, so
		// no earlier selection is carried over.
		internalRefresh(getRoot());
	}

	@Override
	protected void internalRefresh(Object element) {
		// A null element or the root rebuilds all rows. Any other element only updates its own row
		// in place, without re-sorting, and an element with no row is ignored.
		if (element == null || equals(element, getRoot())) {
			createItems();
		} else {
			Widget item = doFindItem(element);
			if (item != null) {
				updateItem(item, element);
			}
		}
	}

	private void createItems() {
		// Disposes every child, including a no-entry area left from an earlier empty list, before
		// any new row is created.
		for (Control child : content.getChildren()) {
			child.dispose();
		}
		items.clear();
		selectedItem = null;
		// getSortedChildren applies the content provider, the filters and the comparator, so rows
		// are created in display order.
		for (Object element : getSortedChildren(getRoot())) {
			final AbstractControlListItem item = doCreateItem(content, element);
			if (item != null) {
				GridDataFactory.fillDefaults().grab(true, false).applyTo(item);
				item.addListener(SWT.MouseDown, e -> handleClick(item));
				items.add(item);
			}
		}
		// The no-entry area also appears when elements exist but doCreateItem returned null for
		// all of them.
		if (items.isEmpty()) {
			GridDataFactory.fillDefaults().grab(true, true).applyTo(doCreateNoEntryArea(content));
		}
		// Colours are applied before the layout, then updateLayout resizes the scrolled area to
		// the new rows.
		paintItems();
		updateLayout();
	}

	private void handleClick(AbstractControlListItem item) {
		// A click on the row that is already selected fires no event at all.
		if (item == selectedItem) {
			return;
		}
		setSelectedItem(item);
		// The same event goes synchronously to selection listeners first, then to post-selection
		// listeners.
		SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
		fireSelectionChanged(event);
		firePostSelectionChanged(event);
	}

	private void setSelectedItem(AbstractControlListItem item) {
		selectedItem = item;
		paintItems();
	}

	private void paintItems() {
		for (int i = 0; i < items.size(); i++) {
			AbstractControlListItem item = items.get(i);
			boolean selected = item == selectedItem;
			// The selected row takes the selection colours. Otherwise, with alternating on, odd
			// indexes get the widget background; for example, rows 0, 1, 2 with none selected are
			// list, widget, list.
			int background = selected ? SWT.COLOR_LIST_SELECTION
					: alternateColor && i % 2 == 1 ? SWT.COLOR_WIDGET_BACKGROUND : SWT.COLOR_LIST_BACKGROUND;
			item.setBackground(systemColor(background));
			item.setForeground(systemColor(selected ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_LIST_FOREGROUND));
		}
	}

	private Color systemColor(int id) {
		return scrolled.getDisplay().getSystemColor(id);
	}

	private void updateLayout() {
		content.layout(true, true);
		// The content's preferred size becomes the minimum, so scroll bars appear once the rows
		// outgrow the viewport.
		scrolled.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	@Override
	protected Widget doFindInputItem(Object element) {
		// Maps the root to the scrolled control, so the base class treats that control as the
		// input's widget.
		return equals(element, getRoot()) ? scrolled : null;
	}

	@Override
	protected Widget doFindItem(Object element) {
		for (AbstractControlListItem item : items) {
			// Compares with the viewer's equals (and its comparer, if one is set), and the first
			// match wins when elements are duplicated.
			if (equals(item.getData(), element)) {
				return item;
			}
		}
		return null;
	}

	@Override
	protected void doUpdateItem(Widget widget, Object element, boolean fullMap) {
		AbstractControlListItem item = (AbstractControlListItem) widget;
		// The new element replaces the row's data before refresh redraws it. A relayout follows
		// because the row's size may have changed.
		item.setData(element);
		item.refresh();
		updateLayout();
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected List getSelectionFromWidget() {
		List<Object> selection = new ArrayList<Object>();
		// A selected row that has been disposed yields an empty selection instead of its data.
		if (selectedItem != null && !selectedItem.isDisposed()) {
			selection.add(selectedItem.getData());
		}
		return selection;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void setSelectionToWidget(List elements, boolean reveal) {
		// Only the first element counts; a null or empty list, or an element with no row, clears
		// the selection.
		Widget item = elements == null || elements.isEmpty() ? null : doFindItem(elements.get(0));
		setSelectedItem((AbstractControlListItem) item);
		if (item != null && reveal) {
			// With reveal set, the scrolled area scrolls until the chosen row is visible.
			scrolled.showControl((Control) item);
		}
	}

	@Override
	public void reveal(Object element) {
		Widget item = doFindItem(element);
		if (item != null) {
			scrolled.showControl((Control) item);
		}
	}
}
