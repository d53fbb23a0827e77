/*
 * Exercises ListDialogField and CheckedListDialogField placed in a three-column shell. The adapter
 * logs button presses, selection changes and double clicks into events, and the field listener
 * adds "changed", so the tests can check which notifications arrive and in what order. They also
 * check that the model keeps insertion order while the table follows the comparator, and that
 * checks survive removal.
 */
package com.dorratia.base.swt.dialogs.dialogfields;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ListDialogFieldTest {

	private Shell shell;
	/**
	 * Shared log, read in order by the assertions, and cleared between stages so each stage is
	 * checked on its own.
	 */
	private final List<String> events = new ArrayList<String>();

	private final IListAdapter adapter = new IListAdapter() {
		public void customButtonPressed(ListDialogField field, int index) {
			events.add("button" + index);
		}

		public void selectionChanged(ListDialogField field) {
			// Logs the selected elements; no selection prints as "selectionnull".
			events.add("selection" + field.getSelectedElements());
		}

		public void doubleClicked(ListDialogField field) {
			events.add("double");
		}
	};

	@Before
	public void setUp() {
		shell = new Shell(Display.getDefault());
		shell.setLayout(new GridLayout(3, false));
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	/**
	 * Reads the row texts in table order, which is the comparator's order, not the model's.
	 */
	private static String[] rows(Table table) {
		List<String> texts = new ArrayList<String>();
		for (TableItem item : table.getItems()) {
			texts.add(item.getText());
		}
		return texts.toArray(new String[0]);
	}

	@Test
	public void elementsAreAddedRemovedSortedAndAdapterIsTold() {
		ListDialogField field = new ListDialogField(adapter, new String[] { "修改", "删除" }, new LabelProvider());
		field.setDialogFieldListener(f -> events.add("changed"));
		field.setViewerComparator(new ViewerComparator());
		field.setElements(Arrays.asList("b", "c"));
		field.doFillIntoGrid(shell, 3);
		Table table = (Table) field.getListControl(null);
		// setElements before the control exists fires "changed", and creating the control then
		// reports a null selection.
		assertEquals(Arrays.asList("changed", "selectionnull"), events);

		events.clear();
		field.addElement("a");
		// The model keeps "a" last, where it was added, while the sorted table shows it first.
		assertEquals(Arrays.asList("b", "c", "a"), field.getElements());
		assertArrayEquals(new String[] { "a", "b", "c" }, rows(table));
		assertEquals(Arrays.asList("selectionnull", "changed"), events);

		// Index 2 of the sorted table is "c"; the event is sent by hand because setSelection on
		// the table fires no listener.
		table.setSelection(2);
		table.notifyListeners(SWT.Selection, new Event());
		assertEquals(Arrays.asList("c"), field.getSelectedElements());
		assertEquals("selection[c]", events.get(events.size() - 1));

		// Buttons follow the label array order, so child 1 is the second button.
		Button delete = (Button) field.getButtonBox(null).getChildren()[1];
		delete.notifyListeners(SWT.Selection, new Event());
		assertEquals("button1", events.get(events.size() - 1));
		// The button only reports to the adapter, so the test removes the element itself;
		// afterwards no element is selected.
		field.removeElements(field.getSelectedElements());
		assertArrayEquals(new String[] { "a", "b" }, rows(table));
		assertNull(field.getSelectedElements());

		field.enableButton(0, false);
		assertFalse(((Button) field.getButtonBox(null).getChildren()[0]).getEnabled());
		events.clear();
		// removeElements(null) adds no event: the two events logged next come from
		// removeAllElements alone.
		field.removeElements(null);
		field.removeAllElements();
		assertTrue(field.getElements().isEmpty());
		assertEquals(Arrays.asList("selectionnull", "changed"), events);
	}

	@Test
	public void checkedListKeepsChecksAcrossRemovalAndNotifies() {
		// An empty label array gives a list with no buttons.
		CheckedListDialogField field = new CheckedListDialogField(adapter, new String[0], new LabelProvider());
		field.addElements(Arrays.asList("x", "y", "z"));
		// Checks made before doFillIntoGrid are kept once the control is created, so all three
		// count.
		field.checkAll(true);
		field.doFillIntoGrid(shell, 3);
		assertEquals(3, field.getCheckedSize());

		// Registered after setup, so only the removal and the uncheck are logged.
		field.setDialogFieldListener(f -> events.add("changed"));
		field.removeElements(Arrays.asList("y"));
		assertEquals(Arrays.asList("x", "z"), field.getCheckedElements());
		field.checkAll(false);
		assertEquals(0, field.getCheckedSize());
		assertEquals(Arrays.asList("changed", "changed"), events.subList(events.size() - 2, events.size()));
	}
}
