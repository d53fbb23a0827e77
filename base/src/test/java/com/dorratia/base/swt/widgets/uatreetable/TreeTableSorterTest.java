/*
 * Builds a TreeTable with two sortable fields over String[] rows and checks the row order and the
 * column's sort indicator. The first check sets a TreeTableSorter, and the later ones click column
 * headers.
 */
package com.dorratia.base.swt.widgets.uatreetable;

import static org.junit.Assert.assertEquals;

import com.dorratia.base.swt.widgets.uatreetable.adapter.DefaultTreeTableAdapter;
import com.dorratia.base.swt.widgets.uatreetable.adapter.FixedTreeTableAdapterFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

public class TreeTableSorterTest {

	private static class NameField extends AbstractField<String[]> {
		NameField() {
			setSortable(true);
		}

		public String getColumnHeaderText() {
			return "name";
		}

		public String getValue(String[] row) {
			return row[0];
		}
	}

	/**
	 * Inherits sortability and the header text. It reads the second cell and compares it as an
	 * integer, so "10" sorts after "9".
	 */
	private static class AmountField extends NameField {
		public String getValue(String[] row) {
			return row[1];
		}

		public int compare(String[] r1, String[] r2) {
			return Integer.compare(Integer.parseInt(r1[1]), Integer.parseInt(r2[1]));
		}
	}

	private static String rows(Tree tree) {
		List<String> texts = new ArrayList<String>();
		for (TreeItem item : tree.getItems()) {
			// Joins the two cells of a row, for example "b" and "9" into "b9".
			texts.add(item.getText(0) + item.getText(1));
		}
		return texts.toString();
	}

	@Test
	public void sortsRowsByChosenFieldAndDirection() {
		Shell shell = new Shell(Display.getDefault());
		try {
			IField<?>[] fields = { new NameField(), new AmountField() };
			TreeTable table = new TreeTable(shell, fields, new FixedTreeTableAdapterFactory(new DefaultTreeTableAdapter()));
			TreeTableViewer viewer = table.getTreeTableViewer();
			Tree tree = viewer.getTree();
			table.setInput(Arrays.asList(new String[] { "b", "9" }, new String[] { "a", "10" }, new String[] { "c", "2" }));
			// Without a sorter, rows keep the input order.
			assertEquals("[b9, a10, c2]", rows(tree));

			viewer.setTreeTableSorter(new TreeTableSorter(fields[0]));
			// A new sorter on the first field sorts descending first, giving c, b, a with the DOWN
			// indicator.
			assertEquals("[c2, b9, a10]", rows(tree));
			assertEquals(SWT.DOWN, tree.getSortDirection());

			// A click on the sorted column flips it to ascending.
			tree.getColumn(0).notifyListeners(SWT.Selection, new Event());
			assertEquals("[a10, b9, c2]", rows(tree));
			assertEquals(SWT.UP, tree.getSortDirection());

			// another column sorts ascending by its own comparison, numbers not text
			tree.getColumn(1).notifyListeners(SWT.Selection, new Event());
			// Ascending by number gives 2, 9, 10; by text, "10" would come before "2".
			assertEquals("[c2, b9, a10]", rows(tree));
			assertEquals(tree.getColumn(1), tree.getSortColumn());
			// A second click on the same column flips it to descending.
			tree.getColumn(1).notifyListeners(SWT.Selection, new Event());
			assertEquals("[a10, b9, c2]", rows(tree));
		} finally {
			shell.dispose();
		}
	}
}
