/*
 * Tests I/O rules: file URLs are turned into File paths, copyStream copies and closes both streams
 * even when writing fails, and UnicodeInputStream picks the encoding from a byte order mark, skips
 * the mark, and otherwise falls back to the given default.
 */
package com.dorratia.core.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class IoRulesTest {

	@Test
	public void fileUrlsBecomeFiles() throws Exception {
		// A literal space in the URL path and an escaped %20 (next line) must both end up as a
		// plain space in the file path.
		assertEquals(new File("/opt/my app/data/kh.h2.db"), FileUtil.toFile(new URL("file:/opt/my app/"), "data/kh.h2.db"));
		assertEquals(new File("/opt/my app/data"), FileUtil.toFile(new URL("file:/opt/my%20app/"), "data"));
		// A null relative part yields the directory itself, without the trailing slash.
		assertEquals(new File("/opt/x"), FileUtil.toFile(new URL("file:/opt/x/"), null));
		// Only file: URLs convert; an http URL or a null URL gives null.
		assertNull(FileUtil.toFile(new URL("http://host/x/"), "a"));
		assertNull(FileUtil.toFile(null, "a"));
	}

	@Test
	public void copyStreamCopiesAndClosesBoth() throws Exception {
		// The overridden close methods record the calls, because ByteArray streams have nothing
		// observable to close.
		final boolean[] closed = new boolean[2];
		InputStream in = new ByteArrayInputStream("模板".getBytes(StandardCharsets.UTF_8)) {
			public void close() { closed[0] = true; }
		};
		ByteArrayOutputStream out = new ByteArrayOutputStream() {
			public void close() { closed[1] = true; }
		};
		IOUtil.copyStream(in, out);
		assertEquals("模板", out.toString("UTF-8"));
		assertTrue(closed[0] && closed[1]);

		closed[1] = false;
		// The output fails on the first byte, yet copyStream must still close it before the
		// IOException propagates.
		OutputStream failing = new OutputStream() {
			public void write(int b) throws IOException { throw new IOException("disk full"); }
			public void close() { closed[1] = true; }
		};
		try {
			IOUtil.copyStream(new ByteArrayInputStream(new byte[] { 1 }), failing);
			fail();
		} catch (IOException expected) {
			assertTrue(closed[1]);
		}
	}

	/**
	 * The encoding must be read before the content; the content is then decoded with that
	 * encoding, which checks that the BOM bytes were skipped.
	 */
	private static String[] read(byte[] bytes) throws IOException {
		UnicodeInputStream in = new UnicodeInputStream(new ByteArrayInputStream(bytes), "utf-8");
		String enc = in.getEncoding();
		return new String[] { enc, new String(in.readAllBytes(), enc) };
	}

	@Test
	public void bomDecidesEncodingAndIsSkipped() throws Exception {
		byte[] utf8Bom = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, '<', 'a', '>' };
		assertArrayEquals(new String[] { "UTF-8", "<a>" }, read(utf8Bom));
		// FF FE marks UTF-16LE, and '<',0 then decodes to the single character "<".
		byte[] utf16le = { (byte) 0xFF, (byte) 0xFE, '<', 0 };
		assertArrayEquals(new String[] { "UTF-16LE", "<" }, read(utf16le));
		// Without a mark, the default is returned exactly as given, in lower case.
		assertArrayEquals(new String[] { "utf-8", "<a>" }, read("<a>".getBytes(StandardCharsets.UTF_8)));
		assertArrayEquals(new String[] { "utf-8", "" }, read(new byte[0]));
	}
}
