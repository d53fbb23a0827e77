/*
 * Tests null-safe BigDecimal handling, millimetre-to-dot rounding in PrintUtil, and ObjectSaver
 * writing into new directories, overwriting, and wrapping serialization failures.
 */
package com.dorratia.core.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dorratia.core.printer.PrintUtil;

public class DecimalAndSaverTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void decimalsNeverNull() {
		// The casts choose between the BigDecimal and String overloads for a null argument.
		assertEquals(BigDecimal.ZERO, BigDecimalUtil.getBigDecimal((BigDecimal) null));
		assertEquals(BigDecimal.ZERO, BigDecimalUtil.getBigDecimal((String) null));
		assertEquals(BigDecimal.ZERO, BigDecimalUtil.getBigDecimal(" "));
		assertEquals(BigDecimal.ZERO, BigDecimalUtil.getBigDecimal("12,5x"));
		// The scale comes from the text, so "12.50" keeps two decimals after trimming.
		assertEquals("12.50", BigDecimalUtil.getBigDecimal(" 12.50 ").toPlainString());
		assertTrue(BigDecimalUtil.equalsIgnoreNull(null, new BigDecimal("0.00")));
		assertTrue(BigDecimalUtil.equalsIgnoreNull(new BigDecimal("1.5"), new BigDecimal("1.50")));
		assertFalse(BigDecimalUtil.equalsIgnoreNull(new BigDecimal("1.5"), null));
	}

	@Test
	public void millimetresRoundToDotsSymmetrically() {
		// 25.4 mm is one inch, which is 72 dots at 72 per inch. 1 mm is about 2.83 dots, which
		// rounds to 3, and -1 mm gives -3.
		assertEquals(72, PrintUtil.mmToDots(25.4f, 72));
		assertEquals(3, PrintUtil.mmToDots(1f, 72));
		assertEquals(-3, PrintUtil.mmToDots(-1f, 72));
		// 2.5 mm is about 7.09 dots; rounding must be mirror-equal for negative values.
		assertEquals(PrintUtil.mmToDots(2.5f, 72), -PrintUtil.mmToDots(-2.5f, 72));
		assertEquals(0, PrintUtil.mmToDots(0.1f, 72));
	}

	@Test
	public void savedObjectReadsBack() throws Exception {
		// Neither "new" nor "dir" exists yet, so saveObject must create both.
		File file = new File(tmp.getRoot(), "new/dir/report.ua");
		ObjectSaver.saveObject(new ArrayList<String>(Arrays.asList("a", "b")), file);
		ObjectSaver.saveObject(new ArrayList<String>(Arrays.asList("c")), file);
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			assertEquals(Arrays.asList("c"), in.readObject());
		}
		try {
			ObjectSaver.saveObject(new Object(), new File(tmp.getRoot(), "x.ua"));
			fail();
		} catch (com.dorratia.core.lang.UAException expected) {
			// A plain Object is not Serializable, and the underlying NotSerializableException is
			// kept as the cause.
			assertTrue(expected.getCause() instanceof java.io.NotSerializableException);
		}
	}
}
