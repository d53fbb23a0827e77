/*
 * Tests the JasperPrint helpers: moving every element by a millimetre offset, refusing an offset
 * that leaves the page, and removing blank pages.
 */
package com.dorratia.core.reporting.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.base.JRBasePrintPage;
import net.sf.jasperreports.engine.base.JRBasePrintText;

import org.junit.Test;

public class JRPrintManagerTest {

	/**
	 * Builds a print with the given number of pages, each with one text element per (x, y) pair;
	 * an odd count of numbers throws ArrayIndexOutOfBoundsException.
	 */
	public static JasperPrint print(int pages, int... xy) {
		JasperPrint print = new JasperPrint();
		for (int p = 0; p < pages; p++) {
			JRBasePrintPage page = new JRBasePrintPage();
			for (int i = 0; i < xy.length; i += 2) {
				JRBasePrintText text = new JRBasePrintText(print.getDefaultStyleProvider());
				text.setX(xy[i]);
				text.setY(xy[i + 1]);
				page.addElement(text);
			}
			print.addPage(page);
		}
		return print;
	}

	static int x(JasperPrint print, int page, int element) {
		return ((JRPrintElement) print.getPages().get(page).getElements().get(element)).getX();
	}

	static int y(JasperPrint print, int page, int element) {
		return ((JRPrintElement) print.getPages().get(page).getElements().get(element)).getY();
	}

	@Test
	public void offsetMovesEveryElementByTheMillimetresAt72Dpi() {
		JasperPrint print = print(2, 40, 45, 0, 0);
		assertTrue(JRPrintManager.adjustOffset(print, 10f, 5f));
		// 10 mm = 28.3 points, 5 mm = 14.2 points
		assertEquals(68, x(print, 0, 0));
		assertEquals(59, y(print, 0, 0));
		assertEquals(28, x(print, 1, 1));
		assertEquals(14, y(print, 1, 1));
		// Moving back by the same millimetres restores the first positions.
		assertTrue(JRPrintManager.adjustOffset(print, -10f, -5f));
		assertEquals(0, x(print, 1, 1));
		assertEquals(45, y(print, 0, 0));
		assertTrue(JRPrintManager.adjustOffset(print, 0f, 0f));
	}

	@Test
	public void offsetThatPushesAnElementOffThePageFails() {
		// -2 mm is about 5.7 points, more than the element's x of 5, so the element would leave
		// the page; a print without pages also gives false.
		assertFalse(JRPrintManager.adjustOffset(print(1, 5, 100), -2f, 0f));
		assertFalse(JRPrintManager.adjustOffset(print(0), 1f, 0f));
	}

	@Test
	public void blankPagesAreRemoved() {
		JasperPrint print = print(1, 1, 1);
		print.addPage(new JRBasePrintPage());
		// Of the page with an element and the empty page added after it, only the first remains.
		JRFillManager.removeBlankPage(print);
		assertEquals(1, print.getPages().size());
	}
}
