/*
 * The toolbar holds the current page and the total row count. Every setter or button press ends in
 * updateState, which enables the buttons and rewrites the label from those two numbers. Button
 * presses go through gotoPage, which clamps the target into 1..page count. It does nothing when
 * the page is unchanged and otherwise notifies the listeners with the new page and the total.
 */
package com.dorratia.base.swt.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * First / previous / next / last page buttons and a "page x of y" label. Pages count from 1; the
 * page count is the total divided by the page size, rounded up, and at least 1. The owner sets
 * the page and the total (setPageNo first: setTotalCount pulls the page back onto the last one);
 * a button moves the page and tells the listeners, the setters tell nobody.
 */
public class PagingToolBar extends Composite {

	/**
	 * Rows per page, fixed at construction; getPageCount divides by it.
	 */
	private int pageSize;
	private int pageNo = 1;
	private int totalCount = 0;
	private List<IPageChangedListener> listeners = new ArrayList<IPageChangedListener>();

	private ToolItem firstItem;
	private ToolItem previousItem;
	private ToolItem nextItem;
	private ToolItem lastItem;
	private Label pageLabel;

	public PagingToolBar(Composite parent, int style, int pageSize) {
		super(parent, style);
		this.pageSize = pageSize;
		// Two columns: the toolbar on the left and the page label on the right.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(this);

		ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
		firstItem = createItem(toolBar, "首页");
		previousItem = createItem(toolBar, "上一页");
		nextItem = createItem(toolBar, "下一页");
		lastItem = createItem(toolBar, "末页");
		pageLabel = new Label(this, SWT.NONE);
		// The label and buttons exist only from here on, so updateState is not called earlier.
		updateState();
	}

	private ToolItem createItem(ToolBar toolBar, String text) {
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setText(text);
		// The lambda reads the item fields when the event fires, so it sees firstItem and the
		// others even though they are assigned after this call. Any item not matched above is the
		// last-page item.
		item.addListener(SWT.Selection, e -> {
			if (e.widget == firstItem) {
				gotoPage(1);
			} else if (e.widget == previousItem) {
				gotoPage(pageNo - 1);
			} else if (e.widget == nextItem) {
				gotoPage(pageNo + 1);
			} else {
				gotoPage(getPageCount());
			}
		});
		return item;
	}

	public void addPageChangedListener(IPageChangedListener listener) {
		listeners.add(listener);
	}

	public int getPageNo() {
		return pageNo;
	}

	/**
	 * Pages below 1 count as 1.
	 */
	public void setPageNo(int pageNo) {
		this.pageNo = Math.max(1, pageNo);
		updateState();
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = Math.max(0, totalCount);
		// Keeps the page on the last page when the total shrinks. Page 5 with a new total of 45
		// rows at 20 per page becomes page 3.
		this.pageNo = Math.min(pageNo, getPageCount());
		updateState();
	}

	private int getPageCount() {
		// Integer division rounding up: 45 rows at 20 per page gives (45 + 19) / 20 = 3 pages. 0
		// rows gives 0, raised to 1 page.
		return Math.max(1, (totalCount + pageSize - 1) / pageSize);
	}

	private void gotoPage(int page) {
		page = Math.max(1, Math.min(page, getPageCount()));
		if (page == pageNo) {
			return;
		}
		pageNo = page;
		updateState();
		// Iterating a copy lets a listener add listeners during notification without disturbing
		// the loop.
		for (IPageChangedListener listener : new ArrayList<IPageChangedListener>(listeners)) {
			listener.pageChanged(pageNo, totalCount);
		}
	}

	private void updateState() {
		int pageCount = getPageCount();
		// On page 1 of 1 all four buttons are disabled.
		firstItem.setEnabled(pageNo > 1);
		previousItem.setEnabled(pageNo > 1);
		nextItem.setEnabled(pageNo < pageCount);
		lastItem.setEnabled(pageNo < pageCount);
		pageLabel.setText("第 " + pageNo + " / " + pageCount + " 页，共 " + totalCount + " 条");
		// The label text changes length, so the layout is asked to resize it.
		pageLabel.requestLayout();
	}
}
