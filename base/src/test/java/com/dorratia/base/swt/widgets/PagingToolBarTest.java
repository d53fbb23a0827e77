/*
 * Drives a PagingToolBar with 20 rows a page by firing selection events at its four tool items,
 * found in the bar's first child. A listener logs each reported change as "page/total", so the
 * tests can tell real page moves from clicks and setter calls that report nothing.
 */
package com.dorratia.base.swt.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PagingToolBarTest {

	private Shell shell;
	private PagingToolBar bar;
	private List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		shell = new Shell(Display.getDefault());
		bar = new PagingToolBar(shell, SWT.NONE, 20);
		bar.addPageChangedListener((pageNo, total) -> events.add(pageNo + "/" + total));
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	// 0 first, 1 previous, 2 next, 3 last
	private ToolItem item(int index) {
		return ((ToolBar) bar.getChildren()[0]).getItem(index);
	}

	private void click(int index) {
		item(index).notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void pageCountFromTotalAndSize() {
		// Pairs of total and expected page count, which rounds total/20 up and is at least 1; for
		// example, 41 gives 3 and 0 gives 1.
		int[][] totalsAndCounts = { { 0, 1 }, { 1, 1 }, { 20, 1 }, { 21, 2 }, { 40, 2 }, { 41, 3 } };
		for (int[] tc : totalsAndCounts) {
			bar.setPageNo(1);
			bar.setTotalCount(tc[0]);
			// Jumps to the last page, so the page number then equals the page count.
			click(3);
			assertEquals("total " + tc[0], tc[1], bar.getPageNo());
		}
	}

	@Test
	public void buttonsStayWithinFirstAndLastPageAndTellListeners() {
		bar.setPageNo(1);
		bar.setTotalCount(45);
		assertTrue(events.isEmpty());
		// On page 1, first and previous are disabled.
		assertFalse(item(0).getEnabled() || item(1).getEnabled());
		// A click on previous at page 1 neither moves nor reports.
		click(1);
		assertEquals(1, bar.getPageNo());
		click(2);
		click(2);
		assertEquals(3, bar.getPageNo());
		assertFalse(item(2).getEnabled() || item(3).getEnabled());
		click(2);
		click(3);
		assertEquals(3, bar.getPageNo());
		click(1);
		click(0);
		assertEquals(1, bar.getPageNo());
		// Only the four real moves are logged; clicks that leave the page where it is add nothing.
		assertEquals("[2/45, 3/45, 2/45, 1/45]", events.toString());
	}

	@Test
	public void totalPullsPageBackOntoLastPageWithoutTelling() {
		// Page 5 with 45 rows exceeds the 3 pages, so setTotalCount pulls it back to 3. Page 0
		// becomes 1, a total of 0 gives page 1, and none of these calls reports to listeners.
		bar.setPageNo(5);
		bar.setTotalCount(45);
		assertEquals(3, bar.getPageNo());
		bar.setPageNo(0);
		assertEquals(1, bar.getPageNo());
		bar.setPageNo(3);
		bar.setTotalCount(0);
		assertEquals(1, bar.getPageNo());
		assertTrue(events.isEmpty());
	}
}
