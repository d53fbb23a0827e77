/*
 * Tests StringUtil null-safe checks and number shapes, and StringParser's delimited-list,
 * comma-list and key=value parsing.
 */
package com.dorratia.core.string;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class StringRulesTest {

	@Test
	public void nullSafeComparisonsAndConversions() {
		assertTrue(StringUtil.isEmptyOrNull(null));
		assertTrue(StringUtil.isEmptyOrNull(""));
		// Whitespace is not empty here; isNotBlank (next lines) is the check that treats
		// whitespace as blank.
		assertFalse(StringUtil.isEmptyOrNull(" "));
		assertFalse(StringUtil.isNotBlank(" \t"));
		assertTrue(StringUtil.isNotBlank(" a"));
		assertEquals("", StringUtil.nullToEmpty(null));
		assertNull(StringUtil.emptyToNull(""));
		assertTrue(StringUtil.equals(null, null));
		assertFalse(StringUtil.equals(null, "a"));
		assertTrue(StringUtil.equalsIgnoreCase("Curr-Page", "curr-page"));
		assertFalse(StringUtil.equalsIgnoreCase("a", null));
		// null and "" count as equal, but " " does not.
		assertTrue(StringUtil.equalsIgnoreNullEmpty(null, ""));
		assertFalse(StringUtil.equalsIgnoreNullEmpty(null, " "));
		assertTrue(StringUtil.contains("买家留言：", "买家留言"));
		assertFalse(StringUtil.contains(null, "x"));
	}

	@Test
	public void numberShapes() {
		// An optional sign, digits and an optional fraction are accepted, and a leading dot is
		// allowed. A currency sign, surrounding space or an exponent all fail.
		assertTrue(StringUtil.isNumber("12.50"));
		assertTrue(StringUtil.isNumber("-3"));
		assertTrue(StringUtil.isNumber(".5"));
		assertFalse(StringUtil.isNumber("￥12.50"));
		assertFalse(StringUtil.isNumber(" 1"));
		assertFalse(StringUtil.isNumber("1e3"));
		assertTrue(StringUtil.isInteger("-42"));
		// 2147483648 is Integer.MAX_VALUE + 1, so it is out of range; "4.0" fails because it has a
		// fraction.
		assertFalse(StringUtil.isInteger("2147483648"));
		assertFalse(StringUtil.isInteger("4.0"));
		assertTrue(StringUtil.isDigitsOnly("310000"));
		// Only the characters 0-9 count, so a sign fails, and an empty string has no digits and
		// fails too.
		assertFalse(StringUtil.isDigitsOnly("-1"));
		assertFalse(StringUtil.isDigitsOnly(""));
	}

	@Test
	public void lineCharacters() {
		// CR and LF are removed everywhere, while the space before b is kept: "a\r\n b\n" gives "a
		// b".
		assertEquals("a b", StringUtil.removeLineCharacters("a\r\n b\n"));
		// With false, only trailing CR/LF are removed, so inner newlines and trailing tabs stay.
		assertEquals("a\nb", StringUtil.removeTrailingLineCharacters("a\nb\r\n", false));
		assertEquals("a \t", StringUtil.removeTrailingLineCharacters("a \t\n", false));
		// With true, trailing spaces and tabs mixed with line breaks go too, but leading spaces
		// stay.
		assertEquals("  a", StringUtil.removeTrailingLineCharacters("  a \r\n\t \n", true));
		assertNull(StringUtil.removeTrailingLineCharacters(null, true));
	}

	@Test
	public void delimitedListsKeepPositionsAndEscapes() {
		// Empty fields keep their position (the "" between two delimiters), and a multi-byte
		// full-width comma works as a delimiter.
		String[] parts = StringParser.parseDelimitedList("张三，13800000000，，浙江省 杭州市，310000", "，", "\\");
		assertEquals(Arrays.asList("张三", "13800000000", "", "浙江省 杭州市", "310000"), Arrays.asList(parts));
		// A backslash protects the next delimiter, and "\\\\" gives a single literal backslash at
		// the end of "x\\".
		assertArrayEquals(new String[] { "文三路 100号", "x\\" },
				StringParser.parseDelimitedList("文三路\\ 100号 x\\\\", " ", "\\"));
		assertEquals(0, StringParser.parseDelimitedList(null, " ", "\\").length);

		assertArrayEquals(new String[] { "et_sto_000017", "et_yto_000030" },
				StringParser.parseCommaDelimitedList(" et_sto_000017, ,et_yto_000030,"));
		assertEquals(0, StringParser.parseCommaDelimitedList("").length);
		assertEquals(0, StringParser.parseCommaDelimitedList(null).length);
		assertEquals("颜色：红,尺码：XL", StringParser.formStringList(Arrays.asList("颜色：红", "尺码：XL")));
	}

	@Test
	public void propsList() {
		// Each entry splits at its first '=', so the URL keeps its own "=1". "bad" has no '=' and
		// is left out, which makes the size 3.
		Map<String, String> props = StringParser.parsePropsList("name=张三, phone=138 ,shopurl=http://a.b/?x=1,bad", ",");
		assertEquals("张三", props.get("name"));
		assertEquals("138", props.get("phone"));
		assertEquals("http://a.b/?x=1", props.get("shopurl"));
		assertEquals(3, props.size());
		assertNull(StringParser.parsePropsList(null, ","));
	}
}
