/*
 * Drives AbstractControlListViewer through a subclass whose rows each show their element in a
 * Label, with a comparator that sorts descending and an element "skip" that gets no row. One test
 * walks the viewer through clicks, selectNext, refresh, new input and empty input, checking the
 * selection, the fired events and the row colours after each step.
 */
package com.dorratia.base.swt.widgets.ulist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class AbstractControlListViewerTest {

	private static class LabelItem extends AbstractControlListItem {
		private Label label;

		LabelItem(Composite parent, Object data) {
			super(parent, SWT.NONE, data);
			// Registering the label lets a click on it select the row, as the click on the label
			// further down shows.
			registerChild(label);
		}

		protected void createContent() {
			// The label sits in an inner composite, so the test reaches it through two levels of
			// children.
			label = new Label(new Composite(this, SWT.NONE), SWT.NONE);
			refresh();
		}

		protected void refresh() {
			label.setText((String) getData());
		}
	}

	private static class LabelListViewer extends AbstractControlListViewer {
		LabelListViewer(Composite parent) {
			// The viewer masks off SWT.SINGLE, and only V_SCROLL reaches the scrolled area.
			super(parent, SWT.SINGLE | SWT.V_SCROLL);
		}

		protected AbstractControlListItem doCreateItem(Composite parent, Object element) {
			// Returning null leaves "skip" without a row.
			return "skip".equals(element) ? null : new LabelItem(parent, element);
		}

		protected Composite doCreateNoEntryArea(Composite parent) {
			return new Composite(parent, SWT.NONE);
		}
	}

	private static Object selected(LabelListViewer viewer) {
		return ((IStructuredSelection) viewer.getSelection()).getFirstElement();
	}

	private static Control[] rows(LabelListViewer viewer) {
		// The rows are the children of the scrolled composite's content.
		return ((Composite) ((ScrolledComposite) viewer.getControl()).getContent()).getChildren();
	}

	@Test
	public void clickAndNextMoveTheSingleSelection() {
		Shell shell = new Shell(Display.getDefault());
		try {
			LabelListViewer viewer = new LabelListViewer(shell);
			List<String> events = new ArrayList<String>();
			viewer.addSelectionChangedListener(e -> events.add("sel " + ((IStructuredSelection) e.getSelection()).getFirstElement()));
			viewer.addPostSelectionChangedListener(e -> events.add("post " + ((IStructuredSelection) e.getSelection()).getFirstElement()));
			viewer.setContentProvider(new ArrayContentProvider());
			viewer.setComparator(new ViewerComparator() {
				public int compare(Viewer v, Object e1, Object e2) {
					// Reversed comparison: the input a, skip, c, b shows the rows c, b, a.
					return ((String) e2).compareTo((String) e1);
				}
			});
			viewer.setInput(Arrays.asList("a", "skip", "c", "b"));
			assertEquals(3, rows(viewer).length);
			assertTrue(viewer.getSelection().isEmpty());
			// With nothing selected, the next element is the first row, "c".
			assertEquals("c", viewer.getNextToSelection());

			// a click on the registered label of the second row (b) selects it, a second click changes nothing
			Label label = (Label) ((Composite) ((Composite) rows(viewer)[1]).getChildren()[0]).getChildren()[0];
			label.notifyListeners(SWT.MouseDown, new Event());
			// The second click hits the row that is already selected, so only one pair of events
			// is logged.
			label.notifyListeners(SWT.MouseDown, new Event());
			assertEquals("b", selected(viewer));
			assertEquals("[sel b, post b]", events.toString());
			assertEquals(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION), rows(viewer)[1].getBackground());

			// From "b" the next row is "a". After that there is none, so selectNext returns null
			// and "a" stays selected.
			assertEquals("a", viewer.selectNext());
			assertNull(viewer.selectNext());
			assertNull(viewer.getNextToSelection());
			assertEquals("a", selected(viewer));

			viewer.setSelection(new StructuredSelection("c"), true);
			// refresh goes through the base class's selection-preserving path, so "c" is selected
			// again even though createItems cleared it.
			viewer.refresh();
			assertEquals("c", selected(viewer));
			// "c" is row 0, so the next element is "b".
			assertEquals("b", viewer.getNextToSelection());

			// new input (as a page refreshing its list after an edit): no row stays selected, and a
			// click on the row that was selected selects it again
			viewer.setInput(Arrays.asList("a", "b", "c"));
			assertTrue(viewer.getSelection().isEmpty());
			// With nothing selected, row 0 is back on the plain list background.
			assertEquals(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND), rows(viewer)[0].getBackground());
			events.clear();
			// A click on the row itself also selects it, and because setInput cleared
			// selectedItem, it is not ignored as a repeat click.
			rows(viewer)[0].notifyListeners(SWT.MouseDown, new Event());
			assertEquals("c", selected(viewer));
			assertEquals("[sel c, post c]", events.toString());

			viewer.setInput(new String[0]);
			assertTrue(viewer.getSelection().isEmpty());
			// An empty input leaves only the no-entry area, which is not a list item.
			assertEquals(1, rows(viewer).length);
			assertFalse(rows(viewer)[0] instanceof AbstractControlListItem);
		} finally {
			shell.dispose();
		}
	}
}
