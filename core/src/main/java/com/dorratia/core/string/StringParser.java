/*
 * Splits and joins delimited strings. parseDelimitedList does the scanning, and
 * parseCommaDelimitedList and parsePropsList post-process its segments.
 */
package com.dorratia.core.string;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分隔符列表的解析与组成.
 */
public class StringParser {

	private StringParser() {
	}

	/**
	 * 按分隔符拆分; 转义串后紧跟的分隔符(或转义串本身)按原文保留. 空的段也保留, 使各段的位置不变.
	 *
	 * @param src 源字符串, null 时返回空数组
	 * @param delim 分隔符
	 * @param escape 转义串, 可为 null 或 ""
	 */
	public static String[] parseDelimitedList(String src, String delim, String escape) {
		if (src == null) {
			return new String[0];
		}
		boolean hasEscape = escape != null && escape.length() > 0;
		List<String> parts = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		int i = 0;
		while (i < src.length()) {
			// Escape followed by neither delim nor escape falls through, so "a\b" stays "a\b".
			if (hasEscape && src.startsWith(escape, i)) {
				int next = i + escape.length();
				// With delim "," and escape "\", "a\,b,c" gives "a,b" and "c".
				if (src.startsWith(delim, next)) {
					cur.append(delim);
					i = next + delim.length();
					continue;
				}
				if (src.startsWith(escape, next)) {
					cur.append(escape);
					i = next + escape.length();
					continue;
				}
			}
			if (src.startsWith(delim, i)) {
				parts.add(cur.toString());
				cur.setLength(0);
				i += delim.length();
			} else {
				cur.append(src.charAt(i++));
			}
		}
		// The last segment is always added, so "" gives one empty string and "a," gives "a" and
		// "".
		parts.add(cur.toString());
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * 解析逗号分隔的列表; 各项去掉首尾空白, 空项略去.
	 *
	 * @param src 可为 null 或 ""
	 */
	public static String[] parseCommaDelimitedList(String src) {
		List<String> items = new ArrayList<String>();
		// No escape is used, so a comma inside an item always splits it.
		for (String s : parseDelimitedList(src, ",", null)) {
			if (s.trim().length() > 0) {
				items.add(s.trim());
			}
		}
		return items.toArray(new String[items.size()]);
	}

	/**
	 * 组成逗号分隔的列表, 是 parseCommaDelimitedList 的反向操作.
	 */
	public static String formStringList(List<String> items) {
		// An item containing a comma, or a blank item, does not survive a later
		// parseCommaDelimitedList unchanged.
		return String.join(",", items);
	}

	/**
	 * 解析 "key=value" 列表, 如 "name=张三,phone=138". 键值去掉首尾空白; 没有 '=' 的项略去.
	 *
	 * @param src 源字符串, null 时返回 null
	 * @param delim 项之间的分隔符
	 * @return 按原顺序的键值表
	 */
	public static Map<String, String> parsePropsList(String src, String delim) {
		if (src == null) {
			return null;
		}
		Map<String, String> props = new LinkedHashMap<String, String>();
		// Backslash escapes the delimiter, so "a=1\,2,b=3" gives a="1,2" and b="3".
		for (String item : parseDelimitedList(src, delim, "\\")) {
			int pos = item.indexOf('=');
			// pos > 0 also drops items with an empty key such as "=x"; the value keeps any further
			// '='. A repeated key takes the later value but keeps its first position.
			if (pos > 0) {
				props.put(item.substring(0, pos).trim(), item.substring(pos + 1).trim());
			}
		}
		return props;
	}
}
