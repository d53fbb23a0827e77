/*
 * Parses one table with two TBODYs and a nested table, using the custom tags. The first TBODY is
 * never closed and must end at the second TBODY's start. The test checks that each body holds only
 * its own rows, and that the table's getRows counts rows across bodies but not those of the nested
 * table.
 */
package com.dorratia.zlib.ext.htmlparser.tags;

import static org.junit.Assert.*;

import org.htmlparser.Parser;
import org.htmlparser.PrototypicalNodeFactory;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.util.NodeList;
import org.junit.Test;

import com.dorratia.zlib.ext.htmlparser.filters.NodeClassWithAttributeFilter;

public class TableTagsTest {

	/**
	 * Each call builds a new factory; registering ExtTableTag takes the library TABLE prototype's
	 * place, and TableBody adds TBODY.
	 */
	private static NodeList parse(String html, Class<?> cls) throws Exception {
		Parser parser = Parser.createParser(html, "UTF-8");
		PrototypicalNodeFactory factory = new PrototypicalNodeFactory();
		factory.registerTag(new ExtTableTag());
		factory.registerTag(new TableBody());
		parser.setNodeFactory(factory);
		return parser.extractAllNodesThatMatch(new NodeClassFilter(cls));
	}

	@Test
	public void bodiesHoldTheirOwnRows() throws Exception {
		// The first tbody has no end tag, so the second tbody start closes it through TableBody's
		// enders.
		String html = "<table class=\"simple-list logistics-info\">"
				+ "<tbody class=\"contact-info\"><tr><th>a</th></tr><tr><td>b"
				+ "<table><tr><td>nested</td></tr></table></td></tr>"
				+ "<tbody class=\"order\"><tr><td>c</td></tr></tbody></table>";
		NodeList bodies = parse(html, TableBody.class);
		assertEquals(2, bodies.size());
		TableBody contact = (TableBody) bodies.elementAt(0);
		assertEquals("contact-info", contact.getAttribute("class"));
		// Two rows: the th row and the row whose cell holds the nested table; the nested row is
		// not counted.
		assertEquals(2, contact.getRows().length);
		assertEquals("c", ((TableBody) bodies.elementAt(1)).getRows()[0].toPlainTextString());

		NodeList tables = parse(html, ExtTableTag.class);
		ExtTableTag outer = (ExtTableTag) tables.elementAt(0);
		// 3 is the 2 rows of the first body plus 1 from the second; the inner table counts only
		// its own single row.
		assertEquals(3, outer.getRows().length);
		assertEquals(1, ((ExtTableTag) tables.elementAt(1)).getRows().length);
		// The search is recursive (true), so the body is found below the outer table's direct
		// children.
		assertEquals(1, outer.getChildren().extractAllNodesThatMatch(
				new NodeClassWithAttributeFilter(TableBody.class, "class", "order"), true).size());
	}
}
